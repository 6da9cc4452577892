/*
 * Stand-in for the analysis host's LeftOperandRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.InfixExpression;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps infix expressions and assignments whose left operand's node type is one of the given ones. */
public class LeftOperandRuleFilter extends AbstractRuleFilter {
	private final int[] nodeTypes;

	public LeftOperandRuleFilter(int[] nodeTypes, boolean inclusive) {
		super(inclusive);
		this.nodeTypes = nodeTypes;
	}

	public boolean satisfies(ASTNode node) {
		ASTNode operand = null;
		if (node instanceof InfixExpression) {
			operand = ((InfixExpression) node).getLeftOperand();
		} else if (node instanceof Assignment) {
			operand = ((Assignment) node).getLeftHandSide();
		}
		if (operand != null) {
			for (int type : nodeTypes) {
				if (operand.getNodeType() == type) {
					return true;
				}
			}
		}
		return false;
	}
}

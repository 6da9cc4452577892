/*
 * Stand-in for the analysis host's RightOperandRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.InfixExpression;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps infix expressions and assignments whose right operand's node type is one of the given ones. */
public class RightOperandRuleFilter extends AbstractRuleFilter {
	private final int[] nodeTypes;

	public RightOperandRuleFilter(int[] nodeTypes, boolean inclusive) {
		super(inclusive);
		this.nodeTypes = nodeTypes;
	}

	public boolean satisfies(ASTNode node) {
		ASTNode operand = null;
		if (node instanceof InfixExpression) {
			operand = ((InfixExpression) node).getRightOperand();
		} else if (node instanceof Assignment) {
			operand = ((Assignment) node).getRightHandSide();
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

/*
 * Stand-in for the analysis host's OperatorRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.InfixExpression;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps infix expressions and assignments whose operator is one of the given ones. */
public class OperatorRuleFilter extends AbstractRuleFilter {
	private final String[] operators;

	public OperatorRuleFilter(String operator, boolean inclusive) {
		this(new String[] { operator }, inclusive);
	}

	public OperatorRuleFilter(String[] operators, boolean inclusive) {
		super(inclusive);
		this.operators = operators;
	}

	public boolean satisfies(ASTNode node) {
		String op = null;
		if (node instanceof InfixExpression) {
			op = ((InfixExpression) node).getOperator().toString();
		} else if (node instanceof Assignment) {
			op = ((Assignment) node).getOperator().toString();
		}
		for (String o : operators) {
			if (o.equals(op)) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Stand-in for the analysis host's IfElseStatementRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IfStatement;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps if statements that have an else. */
public class IfElseStatementRuleFilter extends AbstractRuleFilter {
	public IfElseStatementRuleFilter(boolean inclusive) {
		super(inclusive);
	}

	public boolean satisfies(ASTNode node) {
		return node instanceof IfStatement && ((IfStatement) node).getElseStatement() != null;
	}
}

/*
 * Stand-in for the analysis host's IfThenStatementCountRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.Statement;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps if statements whose then branch holds exactly that many statements: a block counts its
 * statements, any other statement counts one. */
public class IfThenStatementCountRuleFilter extends AbstractRuleFilter {
	private final int count;

	public IfThenStatementCountRuleFilter(int count, boolean inclusive) {
		super(inclusive);
		this.count = count;
	}

	public boolean satisfies(ASTNode node) {
		if (!(node instanceof IfStatement)) {
			return false;
		}
		Statement branch = ((IfStatement) node).getThenStatement();
		int n = branch == null ? 0 : branch instanceof Block ? ((Block) branch).statements().size() : 1;
		return n == count;
	}
}

/*
 * Stand-in for the analysis host's ForUpdateCountRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ForStatement;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps for statements with exactly that many updaters. */
public class ForUpdateCountRuleFilter extends AbstractRuleFilter {
	private final int count;

	public ForUpdateCountRuleFilter(int count, boolean inclusive) {
		super(inclusive);
		this.count = count;
	}

	public boolean satisfies(ASTNode node) {
		return node instanceof ForStatement && ((ForStatement) node).updaters().size() == count;
	}
}

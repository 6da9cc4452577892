/*
 * Stand-in for the analysis host's LogicalAndRuleFilter: the host itself cannot be had, and this
 * file holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;

import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;

/** Keeps a node when both filters keep it. */
public class LogicalAndRuleFilter implements IRuleFilter {
	private final IRuleFilter first;
	private final IRuleFilter second;

	public LogicalAndRuleFilter(IRuleFilter first, IRuleFilter second) {
		this.first = first;
		this.second = second;
	}

	public boolean satisfy(ASTNode node) {
		return first.satisfy(node) && second.satisfy(node);
	}
}

/*
 * Stand-in for the analysis host's LogicalOrRuleFilter: the host itself cannot be had, and this
 * file holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;

import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;

/** Keeps a node when either filter keeps it. */
public class LogicalOrRuleFilter implements IRuleFilter {
	private final IRuleFilter first;
	private final IRuleFilter second;

	public LogicalOrRuleFilter(IRuleFilter first, IRuleFilter second) {
		this.first = first;
		this.second = second;
	}

	public boolean satisfy(ASTNode node) {
		return first.satisfy(node) || second.satisfy(node);
	}
}

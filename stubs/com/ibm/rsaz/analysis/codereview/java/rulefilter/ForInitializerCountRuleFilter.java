/*
 * Stand-in for the analysis host's ForInitializerCountRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ForStatement;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps for statements with exactly that many initializers. */
public class ForInitializerCountRuleFilter extends AbstractRuleFilter {
	private final int count;

	public ForInitializerCountRuleFilter(int count, boolean inclusive) {
		super(inclusive);
		this.count = count;
	}

	public boolean satisfies(ASTNode node) {
		return node instanceof ForStatement && ((ForStatement) node).initializers().size() == count;
	}
}

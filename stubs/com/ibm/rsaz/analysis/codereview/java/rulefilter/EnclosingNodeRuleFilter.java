/*
 * Stand-in for the analysis host's EnclosingNodeRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps nodes whose nearest enclosing type or anonymous class is the given node. */
public class EnclosingNodeRuleFilter extends AbstractRuleFilter {
	private final ASTNode enclosing;

	public EnclosingNodeRuleFilter(ASTNode enclosing, boolean inclusive) {
		super(inclusive);
		this.enclosing = enclosing;
	}

	public boolean satisfies(ASTNode node) {
		ASTNode p = node.getParent();
		while (p != null && !(p instanceof AbstractTypeDeclaration || p instanceof AnonymousClassDeclaration)) {
			p = p.getParent();
		}
		return p == enclosing;
	}
}

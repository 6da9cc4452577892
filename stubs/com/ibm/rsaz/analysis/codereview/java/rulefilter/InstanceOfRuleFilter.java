/*
 * Stand-in for the analysis host's InstanceOfRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps invocations whose result type is, extends or implements the named type. */
public class InstanceOfRuleFilter extends AbstractRuleFilter {
	private final String typeName;

	public InstanceOfRuleFilter(String typeName, boolean inclusive) {
		super(inclusive);
		this.typeName = typeName;
	}

	public boolean satisfies(ASTNode node) {
		return node instanceof Expression
				&& com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper.instanceOf(((Expression) node).resolveTypeBinding(), typeName);
	}
}

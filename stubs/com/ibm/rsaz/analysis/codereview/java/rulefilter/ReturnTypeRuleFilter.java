/*
 * Stand-in for the analysis host's ReturnTypeRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps methods, declared or invoked, whose return type has the qualified name; a constructor has none. */
public class ReturnTypeRuleFilter extends AbstractRuleFilter {
	private final String typeName;

	public ReturnTypeRuleFilter(String typeName, boolean inclusive) {
		super(inclusive);
		this.typeName = typeName;
	}

	public boolean satisfies(ASTNode node) {
		IMethodBinding binding = methodBinding(node);
		return binding != null && !binding.isConstructor() && typeName.equals(typeName(binding.getReturnType()));
	}
}

/*
 * Stand-in for the analysis host's DeclaringClassRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps invocations and creations whose method's declaring class has the qualified name. */
public class DeclaringClassRuleFilter extends AbstractRuleFilter {
	private final String className;

	public DeclaringClassRuleFilter(String className, boolean inclusive) {
		super(inclusive);
		this.className = className;
	}

	public boolean satisfies(ASTNode node) {
		IMethodBinding binding = methodBinding(node);
		return binding != null && className.equals(typeName(binding.getDeclaringClass()));
	}
}

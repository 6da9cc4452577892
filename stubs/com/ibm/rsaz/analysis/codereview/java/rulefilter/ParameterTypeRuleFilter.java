/*
 * Stand-in for the analysis host's ParameterTypeRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps invocations of methods some parameter of which has the qualified type name. */
public class ParameterTypeRuleFilter extends AbstractRuleFilter {
	private final String typeName;

	public ParameterTypeRuleFilter(String typeName, boolean inclusive) {
		super(inclusive);
		this.typeName = typeName;
	}

	public boolean satisfies(ASTNode node) {
		IMethodBinding binding = methodBinding(node);
		if (binding != null) {
			for (ITypeBinding type : binding.getParameterTypes()) {
				if (typeName.equals(typeName(type))) {
					return true;
				}
			}
		}
		return false;
	}
}

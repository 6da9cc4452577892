/*
 * Stand-in for the analysis host's ArgumentTypeRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps invocations some argument of which has the qualified type name. */
public class ArgumentTypeRuleFilter extends AbstractRuleFilter {
	private final String typeName;

	public ArgumentTypeRuleFilter(String typeName, boolean inclusive) {
		super(inclusive);
		this.typeName = typeName;
	}

	public boolean satisfies(ASTNode node) {
		java.util.List<?> args = java.util.Collections.emptyList();
		if (node instanceof MethodInvocation) {
			args = ((MethodInvocation) node).arguments();
		} else if (node instanceof SuperMethodInvocation) {
			args = ((SuperMethodInvocation) node).arguments();
		} else if (node instanceof ClassInstanceCreation) {
			args = ((ClassInstanceCreation) node).arguments();
		}
		for (Object arg : args) {
			if (typeName.equals(typeName(((Expression) arg).resolveTypeBinding()))) {
				return true;
			}
		}
		return false;
	}
}

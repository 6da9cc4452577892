/*
 * Stand-in for the analysis host's ParameterCountRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/**
 * Keeps declarations with that many parameters, and invocations and creations whose resolved method
 * has that many parameters (a varargs parameter is one); an unresolved call counts its arguments.
 */
public class ParameterCountRuleFilter extends AbstractRuleFilter {
	private final int count;

	public ParameterCountRuleFilter(int count, boolean inclusive) {
		super(inclusive);
		this.count = count;
	}

	public boolean satisfies(ASTNode node) {
		int n = -1;
		if (node instanceof MethodDeclaration) {
			n = ((MethodDeclaration) node).parameters().size();
		} else if (node instanceof MethodInvocation) {
			n = ((MethodInvocation) node).arguments().size();
		} else if (node instanceof SuperMethodInvocation) {
			n = ((SuperMethodInvocation) node).arguments().size();
		} else if (node instanceof ClassInstanceCreation) {
			n = ((ClassInstanceCreation) node).arguments().size();
		}
		IMethodBinding method = node instanceof MethodDeclaration ? null : methodBinding(node);
		if (method != null) {
			n = method.getParameterTypes().length;
		}
		return n == count;
	}
}

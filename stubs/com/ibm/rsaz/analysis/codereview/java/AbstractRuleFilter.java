/*
 * Stand-in for the analysis host's AbstractRuleFilter: the host itself cannot be had, and this
 * file holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * A filter whose subclasses give the bare test in satisfies(node). An inclusive filter keeps the
 * nodes that pass the test, an exclusive one keeps those that do not.
 */
public abstract class AbstractRuleFilter implements IRuleFilter {
	private final boolean inclusive;

	protected AbstractRuleFilter(boolean inclusive) {
		this.inclusive = inclusive;
	}

	public abstract boolean satisfies(ASTNode node);

	public boolean satisfy(ASTNode node) {
		return satisfies(node) == inclusive;
	}

	/** The method a declaration, invocation or creation names, or null. */
	protected static IMethodBinding methodBinding(ASTNode node) {
		if (node instanceof MethodDeclaration) {
			return ((MethodDeclaration) node).resolveBinding();
		} else if (node instanceof MethodInvocation) {
			return ((MethodInvocation) node).resolveMethodBinding();
		} else if (node instanceof SuperMethodInvocation) {
			return ((SuperMethodInvocation) node).resolveMethodBinding();
		} else if (node instanceof ClassInstanceCreation) {
			return ((ClassInstanceCreation) node).resolveConstructorBinding();
		}
		return null;
	}

	/** The qualified name of the type's erasure, or null. */
	protected static String typeName(ITypeBinding type) {
		return type == null ? null : type.getErasure().getQualifiedName();
	}
}

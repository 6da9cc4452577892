/*
 * Stand-in for the analysis host's ASTHelper: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.ast;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ParenthesizedExpression;

import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;

/** Helpers over JDT nodes and bindings. */
public final class ASTHelper {
	private ASTHelper() {
	}

	/** Narrows the list in place, keeping order, to the nodes that every filter keeps. */
	public static void satisfy(List<?> list, List<IRuleFilter> filters) {
		for (Iterator<?> it = list.iterator(); it.hasNext();) {
			ASTNode node = (ASTNode) it.next();
			for (IRuleFilter filter : filters) {
				if (!filter.satisfy(node)) {
					it.remove();
					break;
				}
			}
		}
	}

	public static void satisfy(List<?> list, IRuleFilter[] filters) {
		satisfy(list, Arrays.asList(filters));
	}

	public static void satisfy(List<?> list, IRuleFilter filter) {
		satisfy(list, new IRuleFilter[] { filter });
	}

	/** Strips every parenthesis around the expression; null gives null. */
	public static Expression removeParenthesis(Expression exp) {
		while (exp instanceof ParenthesizedExpression) {
			exp = ((ParenthesizedExpression) exp).getExpression();
		}
		return exp;
	}

	/**
	 * True when the type, a superclass or any super-interface, compared by erasure, has the
	 * qualified name; null gives false.
	 */
	public static boolean instanceOf(ITypeBinding type, String qualifiedName) {
		if (type == null) {
			return false;
		}
		type = type.getErasure();
		if (qualifiedName.equals(type.getQualifiedName())) {
			return true;
		}
		if (instanceOf(type.getSuperclass(), qualifiedName)) {
			return true;
		}
		for (ITypeBinding itf : type.getInterfaces()) {
			if (instanceOf(itf, qualifiedName)) {
				return true;
			}
		}
		return false;
	}

	/** True when an ancestor of node below stop is an instance of the named JDT DOM class. */
	public static boolean isInParentOfType(ASTNode node, String jdtClassName, ASTNode stop) {
		for (ASTNode p = node.getParent(); p != null && p != stop; p = p.getParent()) {
			if (p.getClass().getName().equals(jdtClassName)) {
				return true;
			}
		}
		return false;
	}
}

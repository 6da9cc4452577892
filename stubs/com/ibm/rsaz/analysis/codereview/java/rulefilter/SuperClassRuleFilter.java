/*
 * Stand-in for the analysis host's SuperClassRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps type declarations whose superclass chain holds the qualified name. */
public class SuperClassRuleFilter extends AbstractRuleFilter {
	private final String className;

	public SuperClassRuleFilter(String className, boolean inclusive) {
		super(inclusive);
		this.className = className;
	}

	public boolean satisfies(ASTNode node) {
		if (node instanceof TypeDeclaration) {
			ITypeBinding type = ((TypeDeclaration) node).resolveBinding();
			for (type = type == null ? null : type.getSuperclass(); type != null; type = type.getSuperclass()) {
				if (className.equals(typeName(type))) {
					return true;
				}
			}
		}
		return false;
	}
}

/*
 * Stand-in for the analysis host's ConstructorRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps constructors, of any type or of the given one. */
public class ConstructorRuleFilter extends AbstractRuleFilter {
	private final TypeDeclaration type;

	public ConstructorRuleFilter(boolean inclusive) {
		this(null, inclusive);
	}

	public ConstructorRuleFilter(TypeDeclaration type, boolean inclusive) {
		super(inclusive);
		this.type = type;
	}

	public boolean satisfies(ASTNode node) {
		return node instanceof MethodDeclaration && ((MethodDeclaration) node).isConstructor()
				&& (type == null || node.getParent() == type);
	}
}

/*
 * Stand-in for the analysis host's ImplementedInterfaceRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.TypeDeclaration;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps type declarations that implement the named interface, directly or through a supertype. */
public class ImplementedInterfaceRuleFilter extends AbstractRuleFilter {
	private final String interfaceName;

	public ImplementedInterfaceRuleFilter(String interfaceName, boolean inclusive) {
		super(inclusive);
		this.interfaceName = interfaceName;
	}

	public boolean satisfies(ASTNode node) {
		return node instanceof TypeDeclaration && com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper
				.instanceOf(((TypeDeclaration) node).resolveBinding(), interfaceName);
	}
}

/*
 * Stand-in for the analysis host's MethodNameRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps declarations and invocations of methods with one of the given names. */
public class MethodNameRuleFilter extends AbstractRuleFilter {
	private final String[] names;

	public MethodNameRuleFilter(String name, boolean inclusive) {
		this(new String[] { name }, inclusive);
	}

	public MethodNameRuleFilter(String[] names, boolean inclusive) {
		super(inclusive);
		this.names = names;
	}

	public boolean satisfies(ASTNode node) {
		String name = null;
		if (node instanceof MethodDeclaration) {
			name = ((MethodDeclaration) node).getName().getIdentifier();
		} else if (node instanceof MethodInvocation) {
			name = ((MethodInvocation) node).getName().getIdentifier();
		} else if (node instanceof SuperMethodInvocation) {
			name = ((SuperMethodInvocation) node).getName().getIdentifier();
		}
		for (String n : names) {
			if (n.equals(name)) {
				return true;
			}
		}
		return false;
	}
}

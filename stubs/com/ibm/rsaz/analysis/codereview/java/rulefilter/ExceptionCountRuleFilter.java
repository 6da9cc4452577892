/*
 * Stand-in for the analysis host's ExceptionCountRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps method declarations that declare exactly that many thrown types. */
public class ExceptionCountRuleFilter extends AbstractRuleFilter {
	private final int count;

	public ExceptionCountRuleFilter(int count, boolean inclusive) {
		super(inclusive);
		this.count = count;
	}

	public boolean satisfies(ASTNode node) {
		return node instanceof MethodDeclaration
				&& ((MethodDeclaration) node).thrownExceptionTypes().size() == count;
	}
}

/*
 * Stand-in for the analysis host's ModifierRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java.rulefilter;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;

/** Keeps nodes by one modifier, given as a host code: 11 abstract, 12 final, 14 public, 15 protected,
 * 16 private, 18 synchronized, 19 static. Declarations use their own modifiers, invocations their
 * method's. */
public class ModifierRuleFilter extends AbstractRuleFilter {
	private final int mask;

	public ModifierRuleFilter(int code, boolean inclusive) {
		super(inclusive);
		switch (code) {
			case 11: mask = Modifier.ABSTRACT; break;
			case 12: mask = Modifier.FINAL; break;
			case 14: mask = Modifier.PUBLIC; break;
			case 15: mask = Modifier.PROTECTED; break;
			case 16: mask = Modifier.PRIVATE; break;
			case 18: mask = Modifier.SYNCHRONIZED; break;
			case 19: mask = Modifier.STATIC; break;
			default: mask = 0;
		}
	}

	public boolean satisfies(ASTNode node) {
		int modifiers = 0;
		if (node instanceof BodyDeclaration) {
			modifiers = ((BodyDeclaration) node).getModifiers();
		} else if (node instanceof VariableDeclarationStatement) {
			modifiers = ((VariableDeclarationStatement) node).getModifiers();
		} else if (node instanceof VariableDeclarationExpression) {
			modifiers = ((VariableDeclarationExpression) node).getModifiers();
		} else if (node instanceof SingleVariableDeclaration) {
			modifiers = ((SingleVariableDeclaration) node).getModifiers();
		} else if (node instanceof MethodInvocation || node instanceof SuperMethodInvocation) {
			IMethodBinding binding = methodBinding(node);
			modifiers = binding == null ? 0 : binding.getModifiers();
		}
		return (modifiers & mask) != 0;
	}
}

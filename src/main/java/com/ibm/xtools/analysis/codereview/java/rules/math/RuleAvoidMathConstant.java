/*
 * Reports each invocation that passes MIFILTER, declared in java.lang.Math, whose arguments are
 * all number literals once parentheses are removed. Invocations are gathered from the whole
 * compilation unit and filtered once, then each argument list is scanned until the first argument
 * that is not a literal.
 */
package com.ibm.xtools.analysis.codereview.java.rules.math;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Flags invocations of methods of the Math class whose arguments are all
 * number literals. Defect found in method invocation.
 */
public class RuleAvoidMathConstant extends AbstractAnalysisRule {

	private static final String MATH_CLASS = "java.lang.Math";

	// 19 is the host code for static, required of the invoked method
	@SuppressWarnings("unchecked")
	private static final IRuleFilter[] MIFILTER = 
		{new DeclaringClassRuleFilter(MATH_CLASS, true),
		new ModifierRuleFilter(19, true)};

	/**
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 * @param history
	 *            The history to analyze
	 */
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource");
		List miList = resource.getTypedNodeList(
				resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		ASTHelper.satisfy(miList, MIFILTER);

		for (Iterator it = miList.iterator(); it.hasNext();) {
			MethodInvocation mi = (MethodInvocation) it.next();
			boolean allConstants = true;
			List argsList = mi.arguments();
			// The scan stops at the first argument that is not a literal; Math.max(1, x) fails on
			// x.
			for (Iterator it2 = argsList.iterator(); it2.hasNext()
					&& allConstants;) {
				Expression exp = ASTHelper.removeParenthesis((Expression) it2
						.next());
				// A negative constant such as -1 parses as a prefix expression, not a number
				// literal, so Math.abs(-1) is not reported, while Math.sqrt(4) is.
				if (exp.getNodeType() != ASTNode.NUMBER_LITERAL) {
					allConstants = false;
				}
			}

			// allConstants stays true for an empty argument list, so the size test keeps calls
			// such as Math.random() from being reported.
			if (argsList.size() > 0 && allConstants) {
				resource.generateResultsForASTNode(this, historyId, mi);
			}
		}
	}
}

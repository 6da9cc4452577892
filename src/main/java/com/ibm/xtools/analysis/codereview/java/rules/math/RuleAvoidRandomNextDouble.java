/*
 * Reports each cast to int whose operand, after parentheses, is a multiplication with a call to
 * nextDouble declared in java.util.Random on either side. Cast expressions of the whole
 * compilation unit are gathered and checked one by one: first the cast's type, then the infix
 * operator, then the left and right operands for a matching call. A cast is reported at most once,
 * even when both operands match.
 */
package com.ibm.xtools.analysis.codereview.java.rules.math;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Flags casts to int of a multiplication in which one operand is a call to
 * Random.nextDouble(). Defect found in cast expression.
 */
public class RuleAvoidRandomNextDouble extends AbstractAnalysisRule {
	private static final String RANDOM = "java.util.Random";
	private static final String NEXT_DOUBLE = "nextDouble";
	private static final String INT = "int";

	/**
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 * @param history
	 *            The history to analyze
	 */
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource");
		List castList = resource.getTypedNodeList(
				resource.getResourceCompUnit(), ASTNode.CAST_EXPRESSION);

		for (Iterator it = castList.iterator(); it.hasNext();) {
			CastExpression ce = (CastExpression) it.next();

			// The type binding of a cast expression is its target type, so (long) and (double)
			// casts are skipped.
			ITypeBinding tb = ce.resolveTypeBinding();
			if (tb != null && INT.equals(tb.getQualifiedName())) {
				Expression exp = ASTHelper.removeParenthesis(ce.getExpression());
				// Only a top-level product is examined: (int)(r.nextDouble() * 10) is reported,
				// while (int)(r.nextDouble() * 10 + 1) is not, since its outer operator is +.
				if (exp != null && exp.getNodeType() == ASTNode.INFIX_EXPRESSION) {
					InfixExpression ie = (InfixExpression) exp;
					InfixExpression.Operator op = ie.getOperator();
					Expression lhs = ASTHelper
							.removeParenthesis(ie.getLeftOperand());
					Expression rhs = ASTHelper
							.removeParenthesis(ie.getRightOperand());

					if (lhs != null && rhs != null && op != null && (InfixExpression.Operator.TIMES).equals(op)) {

						boolean found = false;
						if (lhs.getNodeType() == ASTNode.METHOD_INVOCATION) {
							MethodInvocation mi = (MethodInvocation) lhs;

							String name = mi.getName().getIdentifier();
							IMethodBinding methodBinding = mi
									.resolveMethodBinding();

							// An unresolved method binding leaves declaringBinding null, so the
							// call is not matched.
							ITypeBinding declaringBinding = null;
							if (methodBinding != null) {
								declaringBinding = mi.resolveMethodBinding()
										.getDeclaringClass();
							}

							// Both the method name and the qualified name of its declaring class
							// must match; a nextDouble declared in another class does not count.
							found = declaringBinding != null
									&& NEXT_DOUBLE.equals(name)
									&& RANDOM.equals(declaringBinding
											.getQualifiedName());
						}

						// The right operand is tried only when the left did not match, covering
						// (int)(10 * r.nextDouble()).
						if (!found
								&& rhs.getNodeType() == ASTNode.METHOD_INVOCATION) {
							MethodInvocation mi = (MethodInvocation) rhs;
							String name = mi.getName().getIdentifier();
							IMethodBinding methodBinding = mi
									.resolveMethodBinding();

							ITypeBinding declaringBinding = null;
							if (methodBinding != null) {
								declaringBinding = mi.resolveMethodBinding()
										.getDeclaringClass();
							}
							found = declaringBinding != null
									&& NEXT_DOUBLE.equals(name)
									&& RANDOM.equals(declaringBinding
											.getQualifiedName());
						}

						if (found) {
							resource.generateResultsForASTNode(this, historyId, ce);
						}
					}
				}
			}
		}
	}
}

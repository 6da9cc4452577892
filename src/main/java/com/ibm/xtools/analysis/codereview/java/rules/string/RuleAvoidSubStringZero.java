/*
 * Flags calls to String.substring whose arguments are all the literal 0, such as s.substring(0) or
 * s.substring(0, 0). analyze takes the compilation unit's method invocations from the code review
 * resource and narrows them with the filter array. It then checks each remaining call's arguments
 * after stripping parentheses, and reports a call only when no argument fails the zero check.
 */
package com.ibm.xtools.analysis.codereview.java.rules.string;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.LogicalOrRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;

/**
 * Rule detection of calls to java.lang.String subString method with the index argument as zero
 * 
 *         <br>
 *         Custom Rule
 */

public class RuleAvoidSubStringZero extends AbstractAnalysisRule
{
	/*
	 * private static final fields
	 */
	private static final String STRING_CLASS = "java.lang.String"; //$NON-NLS-1$
	private static final String SUBSTRING_METHOD = "substring"; //$NON-NLS-1$
	/**
	 * Compared with the literal's source token, so 0 matches while 00 or 0L do not.
	 */
	private static final String ZERO = "0"; //$NON-NLS-1$
	/**
	 * Keeps invocations of substring declared by String; the OR filter admits both the one- and
	 * two-parameter forms.
	 */
	private static final IRuleFilter[] MIFILTER = {
		new DeclaringClassRuleFilter(STRING_CLASS, true), new MethodNameRuleFilter(SUBSTRING_METHOD,
			true),
		new LogicalOrRuleFilter(new ParameterCountRuleFilter(1, true), new ParameterCountRuleFilter(
			2, true))
	};

	/**
	 * Constructor
	 */
	public RuleAvoidSubStringZero()
	{
		super();
	}

	/**
	 * @see IAnalysisRule#analyze(AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history)
	{
		String historyID = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID,
			"codereview.java.resource"); //$NON-NLS-1$
		List<ASTNode> miList = resource.getTypedNodeList(resource.getResourceCompUnit(),
			ASTNode.METHOD_INVOCATION);
		// Culls miList in place, so the loop below sees only the matching substring calls.
		ASTHelper.satisfy(miList, MIFILTER);

		// check argument of these found method invocations
		for (Iterator<ASTNode> it = miList.iterator(); it.hasNext();)
		{
			MethodInvocation mi = (MethodInvocation) it.next();

			// assume all method invocation arguments are zero
			boolean argZero = true;

			List<?> args = mi.arguments();
			Iterator<?> argIt = args.iterator();

			// check each argument and break if different from 0
			while (argIt.hasNext() && argZero)
			{
				// Unwraps parentheses so (0) counts like 0; anything other than a number literal,
				// such as a variable, clears the flag even if it holds 0 at runtime.
				ASTNode node = ASTHelper.removeParenthesis((Expression) argIt.next());
				if (node != null && node.getNodeType() == ASTNode.NUMBER_LITERAL)
				{
					// For substring(0, 5) the first token keeps the flag, the second clears it and
					// the loop stops.
					if (!ZERO.equals(((NumberLiteral) node).getToken()))
					{
						argZero = false;
					}
				}
				else
				{
					argZero = false;
				}
			}

			// Report findings
			if (argZero)
			{
				resource.generateResultsForASTNode(this, historyID, mi);
			}
		}
	}
}

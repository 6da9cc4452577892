package com.ibm.xtools.analysis.codereview.java.rules.string;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.OperatorRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * Detection of the instances of using the += operator on java.lang.String objects
 *
 *         <br>
 *         
 *         Custom rule
 */

public class RuleUseStringBufferForNonConstant extends AbstractAnalysisRule
{
	// Filter to keep only the assignments with the PLUS_ASSIGN operator
	private static final IRuleFilter OPFILTER =
					new OperatorRuleFilter(Assignment.Operator.PLUS_ASSIGN.toString(), true);

	/**
	 * This is compared with the simple name of the type, ignoring case, so the type's package is
	 * not checked.
	 */
	private static final String STRING_CLASS = "String"; //$NON-NLS-1$

	/**
	 * Constructor
	 */
	public RuleUseStringBufferForNonConstant()
	{
		super();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.rule.IAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history)
	{
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId,
						"codereview.java.resource"); //$NON-NLS-1$
		// Get the list of assignment nodes
		List<ASTNode> listOfAssignments = resource.getTypedNodeList(resource.getResourceCompUnit(),
						ASTNode.ASSIGNMENT);

		// keep the += assignments and report those on String objects
		ASTHelper.satisfy(listOfAssignments, OPFILTER);
		for (Iterator<ASTNode> it = listOfAssignments.iterator(); it.hasNext();)
		{
			Assignment assignment = (Assignment) it.next();

			// Parentheses are stripped so that (s) += x is handled like s += x.
			Expression lhs = ASTHelper.removeParenthesis(assignment.getLeftHandSide());
			if (lhs != null)
			{
				// An unresolved binding gives null, and the assignment is then skipped. Only the
				// compound operator is filtered for, so s = s + x is not reported.
				ITypeBinding tb = lhs.resolveTypeBinding();
				if(tb!=null && STRING_CLASS.equalsIgnoreCase(tb.getName()))
				{
					resource.generateResultsForASTNode(this, historyId, assignment);
				}
			}
		}

	}
}

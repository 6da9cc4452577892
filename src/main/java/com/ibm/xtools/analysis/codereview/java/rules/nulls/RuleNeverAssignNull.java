/*
 * Reports every assignment expression whose right-hand side is the literal null, as in x = null. A
 * declaration with a null initializer is not an assignment node, so it is never examined.
 */
package com.ibm.xtools.analysis.codereview.java.rules.nulls;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;

public class RuleNeverAssignNull extends AbstractAnalysisRule
{
	public void analyze(AnalysisHistory history)
	{
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$

		List<ASTNode> listOfAssignments = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.ASSIGNMENT);
		Iterator<ASTNode> it = listOfAssignments.iterator();
		while (it.hasNext())
		{
			Assignment assign = (Assignment) it.next();
			// The node type is tested directly, so a parenthesized (null) is a different node and
			// is not reported.
			if (assign.getRightHandSide().getNodeType() == ASTNode.NULL_LITERAL)
			{
				resource.generateResultsForASTNode(this, historyId, assign);
			}
		}	
	}
	
}

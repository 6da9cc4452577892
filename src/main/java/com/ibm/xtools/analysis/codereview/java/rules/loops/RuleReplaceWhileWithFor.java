/*
 * Reports every while statement that getTypedNodeList finds under the compilation unit, as one
 * batch through generateResultsForASTNodes.
 */
package com.ibm.xtools.analysis.codereview.java.rules.loops;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

public class RuleReplaceWhileWithFor extends AbstractAnalysisRule
{
	public RuleReplaceWhileWithFor()
	{
	
	}	
		
	public void analyze(AnalysisHistory history) 
	{
		final String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource");
		// No condition or body is examined; each while loop found becomes a result.
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.WHILE_STATEMENT);
		resource.generateResultsForASTNodes(this, historyId, list);
	}
}

/*
 * Reports every do statement the resource finds in the compilation unit, passing the whole list to
 * generateResultsForASTNodes with no filtering.
 */
package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

public class RuleAvoidDoWhileStatement extends AbstractAnalysisRule
{


	public void analyze(AnalysisHistory history)
	{	
		String historyId = history.getHistoryId();
		
		CodeReviewResource resource =	(CodeReviewResource)getProvider().getProperty(historyId,"codereview.java.resource");
		
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.DO_STATEMENT);
			
		resource.generateResultsForASTNodes(this,historyId,list);
	}
}

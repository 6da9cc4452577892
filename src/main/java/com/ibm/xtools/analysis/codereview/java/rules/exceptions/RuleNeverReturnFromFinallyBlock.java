/*
 * Reports each finally block in the unit that contains a return statement. Every try statement is
 * visited, and those without a finally clause are skipped.
 */
package com.ibm.xtools.analysis.codereview.java.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.TryStatement;

/**
 * Rule: Never return from a finally block
 * 
 */
public class RuleNeverReturnFromFinallyBlock extends AbstractAnalysisRule {

	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();

		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource");

		@SuppressWarnings("unchecked")
		List<ASTNode> listOfTrys = resource.getTypedNodeList(resource.getResourceCompUnit(), 
				ASTNode.TRY_STATEMENT);

		// iterate through each try statements
		Iterator<ASTNode> it = listOfTrys.iterator();
		while(it.hasNext()){
			TryStatement ts = (TryStatement) it.next();
			// null check 
			Block finallyBlock = ts.getFinally();
			// getFinally yields null for a try that has only catch clauses, so the search below
			// runs only on an actual block.
			if(finallyBlock != null)
			{
				@SuppressWarnings("unchecked")
				List<ASTNode> listOfReturns = resource.getTypedNodeList(finallyBlock, ASTNode.RETURN_STATEMENT);
				// check for returns inside the finally block
				if(!listOfReturns.isEmpty())
				{
					// The block is reported rather than each return, so a finally block holding
					// three returns gives a single result.
					resource.generateResultsForASTNode(this, historyId, finallyBlock);
				}
			}
		}		
	}
}

/*
 * Flags try statements whose try block does nothing, in either of two forms. One form has no
 * statements at all; the other holds a single empty statement, a lone semicolon. Both are flagged
 * only when no comment starts on a line the block spans. The code review resource is fetched from
 * the provider by history id, and every try statement in its unit is checked in turn, with
 * CatchBlockUtil supplying the comment test.
 */
package com.ibm.xtools.analysis.codereview.java.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.xtools.analysis.codereview.java.rules.exceptions.util.CatchBlockUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.TryStatement;

/**
 * Rule: Never have an empty try statements
 * 
 */
public class RuleNeverHaveEmptyTryBlocks extends AbstractAnalysisRule {

	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();

		// The provider stores the code review resource under the history id, and the cast expects
		// that property to be a CodeReviewResource.
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource");

		@SuppressWarnings("unchecked")
		List<ASTNode> listOfTrys = resource.getTypedNodeList(resource.getResourceCompUnit(), 
				ASTNode.TRY_STATEMENT);

		Iterator<ASTNode> it = listOfTrys.iterator();
		while(it.hasNext()){
			TryStatement ts = (TryStatement) it.next();
			Block body = ts.getBody();

			List statements = body.statements();
			// If try block holds a single statement and no comment
			if(statements.size() == 1 && !CatchBlockUtil.doesNodeHaveComment(body)){
				// The sole statement counts as empty only when this search under the body finds
				// exactly one empty statement, so a body such as { ; } is reported and { x++; } is
				// not.
				List<ASTNode> emptyStmtList = resource.getTypedNodeList(body, ASTNode.EMPTY_STATEMENT, false);
				if(emptyStmtList.size() == 1){ // the only statement is an empty statement
					// In this case the block, not the whole try statement, is the reported node.
					resource.generateResultsForASTNode(this, historyId, body);						
				}
			}
			// This cannot overlap the branch above, since the two need different statement counts.
			// A body {} with no comment reports the whole try statement, while {} holding only a
			// comment is left alone.
			if(statements.isEmpty() && !CatchBlockUtil.doesNodeHaveComment(body)){
				resource.generateResultsForASTNode(this, historyId, ts);
			}
		}		
	}
}

package com.ibm.xtools.analysis.codereview.java.rules.javadoc;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * All TODO comments should be removed. 
 * 
 */
public class AvoidTODOComment extends AbstractAnalysisRule {
		
	/**
	 * Hold the TODO string
	 */
	private static final String TODO = "TODO"; //$NON-NLS-1$
	
	/**
	 * @see com.ibm.rsaz.analysis.core.rule.IAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) {
		
		// Get the History ID from the history.
		String historyId = history.getHistoryId();
		
		// Get analysis resource.
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		
		// Get the list of comments
		List<?> commentList = resource.getResourceCompUnit().getCommentList();
		
		// Line, block and Javadoc comments are all examined.
		Iterator<?> it = commentList.iterator();
		while(it.hasNext()){
			//we expect the comments to be a type of ASTNode.
			ASTNode node = (ASTNode) it.next();
			String s = resource.getASTNodeAsString(node);
			
			//If we see the word TODO in the comment generate a result for the comment
			if(s.contains(TODO)){
				resource.generateResultsForASTNode(this, historyId, node);
			}
		}
	}
	
}

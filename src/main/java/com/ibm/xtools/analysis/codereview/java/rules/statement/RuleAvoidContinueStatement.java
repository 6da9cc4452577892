package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ContinueStatement;

/**
 * The &quot;RuleAvoidContinueStatement&quot; checks continue statement <br>
 * used in the code. If a continue is embedded in logical code, it may <br>
 * be not easy for future programmers to identify the branch. <br>
 * continue statement is a goto in disguise and should be avoided.
 * 
 */
public class RuleAvoidContinueStatement extends AbstractAnalysisRule {

	/**
	 * Every continue statement in the unit is reported, with or without a label. No parameter
	 * excludes any of them.
	 */
	public void analyze( AnalysisHistory history ) {
		
		//Get AnalysisProvider and retrieve CodeReviewResource
		String historyId = history.getHistoryId(); 
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource" ); //$NON-NLS-1$
			
		//get a list of ASTNodes and place them into a list.
		List<ASTNode> continueList = resource.getTypedNodeList( resource.getResourceCompUnit(), ASTNode.CONTINUE_STATEMENT );
		
		Iterator<ASTNode> it = continueList.iterator();
		while ( it.hasNext() ) 
		{
			ContinueStatement cntStmt = (ContinueStatement) it.next();
			// Each result is attached to the continue statement itself.
			resource.generateResultsForASTNode(this, historyId, cntStmt );		
		}		
	}
}

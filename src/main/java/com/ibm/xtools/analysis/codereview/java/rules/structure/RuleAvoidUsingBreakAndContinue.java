/*
 * Reports every labelled break and labelled continue statement in the compilation unit under
 * analysis, leaving plain ones alone. The resource comes from the provider property keyed by the
 * current history id; its node lists are filtered in place and handed whole to the result
 * generator, breaks first and continues second.
 */
package com.ibm.xtools.analysis.codereview.java.rules.structure;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BreakStatement;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ContinueStatement;

public class RuleAvoidUsingBreakAndContinue extends AbstractAnalysisRule {
	
	 public void analyze(AnalysisHistory history) {
	    String historyId = history.getHistoryId();
	   
	    CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource");
	   
	    CompilationUnit cu = resource.getResourceCompUnit();
	    
	    List<ASTNode> listOfBreaks = resource.getTypedNodeList(cu,ASTNode.BREAK_STATEMENT);
  	  	Iterator<ASTNode> breakIterator = listOfBreaks.iterator();
  	  	BreakStatement bs;
  	  	while(breakIterator.hasNext()){
	  	  	bs = (BreakStatement)breakIterator.next();
	  	  	// Only unlabelled statements are removed, and through the iterator so the loop stays
	  	  	// valid as the list shrinks; break; is dropped while break outer; is kept and
	  	  	// reported.
	  	  	if(bs.getLabel() == null)
	  	  		breakIterator.remove();
  	  	}
	    resource.generateResultsForASTNodes(this, historyId, listOfBreaks);
  	  	List<ASTNode> listOfContinues = resource.getTypedNodeList(cu,ASTNode.CONTINUE_STATEMENT);
  	  	Iterator<ASTNode> continueIterator = listOfContinues.iterator();
  	  	ContinueStatement cs;
  	  	while(continueIterator.hasNext()){
  	  		cs = (ContinueStatement)continueIterator.next();
  	  		if(cs.getLabel() == null)
  	  			continueIterator.remove();
  	  	}
  	  	resource.generateResultsForASTNodes(this, historyId, listOfContinues);
	    
	 }
}

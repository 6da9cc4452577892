package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * In types that implement java.util.Iterator, reports each call named next made within a method
 * named hasNext.
 */
public class RuleAvoidInvokingNextInHasNext extends AbstractAnalysisRule
{
	/**
	 * Name of the "next" method.
	 */
	private static final String NEXT = "next";
	
	/** 
	 * Name of the "hasNext" method.
	 */
	private static final String HASNEXT = "hasNext";
	
	/**
	 * Fully qualified name of the iterator interface.
	 */
	private static final String ITERATOR = "java.util.Iterator";

		
	
	/** 
	 * For finding implementors of java.util.Iterator
	 */
	private static final IRuleFilter TDFILTER = new ImplementedInterfaceRuleFilter(ITERATOR, true);
	
	/** 
	 * For finding results for when next is being called from within hasNext.
	 */
	private static final IRuleFilter MDFILTER  = new MethodNameRuleFilter(HASNEXT, true);
	
	/**
	 * For finding the results that invokes next.
	 */
	private static final IRuleFilter MIFILTER  = new MethodNameRuleFilter(NEXT, true);
	
	
	public void analyze(AnalysisHistory history)
	{
		
		// Retrieve the resource object for analysis.
		String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource");
        
        List<ASTNode> tdList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
        // Only the type declarations kept by TDFILTER are iterated below.
        ASTHelper.satisfy(tdList, TDFILTER); 
        Iterator<ASTNode> tdIt = tdList.iterator();
        // A call in a local Iterator class inside hasNext is found by both hasNext searches.
        Set<ASTNode> reported = new HashSet<ASTNode>();
        
        while(tdIt.hasNext())
        {
        	TypeDeclaration td = (TypeDeclaration) tdIt.next();
        	List<ASTNode> mdList = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION, false);
        	// Only methods named hasNext are searched for calls.
        	ASTHelper.satisfy(mdList,MDFILTER);
        	Iterator<ASTNode> mdIt = mdList.iterator();
        	
        	while(mdIt.hasNext())
        	{
        		MethodDeclaration md = (MethodDeclaration) mdIt.next();
        		List<ASTNode> miList = resource.getTypedNodeList(md, ASTNode.METHOD_INVOCATION);
        		// Calls are matched by name alone, so next() on any receiver counts, including a
        		// call on a different iterator.
        		ASTHelper.satisfy(miList,MIFILTER);
        		miList.removeIf(mi -> !reported.add(mi));
        		// Types whose hasNext makes no such call produce no result.
        		if (miList.size() > 0)
        		{
        			resource.generateResultsForASTNodes(this, historyID, miList);
        		}
        	}
        }
        
	}

}

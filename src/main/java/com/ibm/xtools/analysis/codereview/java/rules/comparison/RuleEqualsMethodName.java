package com.ibm.xtools.analysis.codereview.java.rules.comparison;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Looks for methods that may overload Object.equals by mistake.  Equals is, by common
 * programming practice, seen to be an overriding of Object.equals.    Normally this method
 * is recognized by pointing to the Javadoc of the Object class.  But since Javadoc is not 
 * a guarantee, this rule will look at any method that looks like it is overloading Object.equals
 * 
 * <p>
 * Recommendation:
 * <p>
 * Search each method that looks like it is an equals method and ensure that it is
 * the case.
 * 
 */
public class RuleEqualsMethodName extends AbstractAnalysisRule {
		
	/**
	 * Array of method rule filters to use to filter out method declarations
	 */
	private final static IRuleFilter[] MDFILTER = new IRuleFilter[] {
		new MethodNameRuleFilter("equal",true),
		new ReturnTypeRuleFilter("boolean",true),
		new ParameterCountRuleFilter(1,true)
	};
	
	/**
	 * Finds each method declaration that looks like an equals method that has 
	 * a non-empty body
	 */
	public void analyze(AnalysisHistory history) {
		String historyID = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource");
		//obtain all the method declaration
		List<ASTNode> mdList = resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.METHOD_DECLARATION);
		// Narrows the list by the name, boolean return and one-parameter filters before any body
		// check.
		ASTHelper.satisfy(mdList, MDFILTER);
		Iterator<ASTNode> it = mdList.iterator();
		//create result for each method declaration that fails
		while (it.hasNext()) {
			MethodDeclaration md = (MethodDeclaration) it.next();	
				// Abstract and interface methods have no body, and getBody is null for them. Empty
				// bodies have no statements. Neither is reported.
				if (md.getBody() != null && md.getBody().statements().size() != 0) {
					// The result is anchored at the method name rather than the whole declaration.
					resource.generateResultsForASTNode(this, historyID, md.getName());
				}
		}		
	}	
}

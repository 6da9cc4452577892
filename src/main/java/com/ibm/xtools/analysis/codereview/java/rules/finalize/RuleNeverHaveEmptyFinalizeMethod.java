/*
 * Reports finalize declarations whose body has no statements, marking the method name.
 * Declarations are collected from the unit and narrowed in place by the same name, void return,
 * zero parameter and modifier filters used by the other finalize declaration rules. Each remaining
 * body's statement list is then checked.
 */
package com.ibm.xtools.analysis.codereview.java.rules.finalize;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Rule: Never have empty finalize method
 * 
 */
public class RuleNeverHaveEmptyFinalizeMethod extends AbstractAnalysisRule {
	/**
	 * These filters are consumed by ASTHelper.satisfy. The list is iterated unchanged afterward,
	 * so satisfy must remove declarations that fail any of them.
	 */
	private final static IRuleFilter[] MDFILTERS = {
		new MethodNameRuleFilter("finalize", true),
		new ReturnTypeRuleFilter("void", true),
		new ParameterCountRuleFilter(0, true),
		new ModifierRuleFilter(11, false)
	};

	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();

		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource");

		// Get all the methods
		@SuppressWarnings("unchecked")
		List<ASTNode> listOfMethods = resource.getTypedNodeList(resource.getResourceCompUnit(), 
				ASTNode.METHOD_DECLARATION);

		// Keep only finalize() methods
		ASTHelper.satisfy(listOfMethods, MDFILTERS);

		Iterator<ASTNode> it = listOfMethods.iterator();
		while(it.hasNext()){
			MethodDeclaration md = (MethodDeclaration) it.next();
			// check if method body block does not contain statements
			if(md.getBody().statements().isEmpty()){
				// Comments are not statements, so a body holding only a comment is still reported
				// here. A body with a lone semicolon has one statement and is not reported.
				resource.generateResultsForASTNode(this, historyId, md.getName());	
			}
		}
	}
}

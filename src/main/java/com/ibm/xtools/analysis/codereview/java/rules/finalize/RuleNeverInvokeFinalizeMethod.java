/*
 * Reports every call to finalize() found in the compilation unit. Method invocations are collected
 * and reduced in place by MIFILTERS to those with the finalize name, a void return type and no
 * arguments. Any that remain are passed together in a single reporting call.
 */
package com.ibm.xtools.analysis.codereview.java.rules.finalize;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Rule: Never explicitly execute finalize
 * 
 */
public class RuleNeverInvokeFinalizeMethod extends AbstractAnalysisRule {

	private final static String VOID = "void";
	private final static String FINALIZE = "finalize";

	/**
	 * Unlike the finalize declaration rules, this set has no modifier filter; it is applied to
	 * method invocation nodes rather than declarations.
	 */
	private final static IRuleFilter[] MIFILTERS = {
		new MethodNameRuleFilter(FINALIZE, true),
		new ReturnTypeRuleFilter(VOID, true),
		new ParameterCountRuleFilter(0, true)
	};

	public void analyze(AnalysisHistory history) {
		String historyID = history.getHistoryId();

		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyID, "codereview.java.resource");

		// Find all Method Invocations
		@SuppressWarnings("unchecked")
		List<ASTNode> listOfInvocations = resource.getTypedNodeList(resource.getResourceCompUnit(), 
				ASTNode.METHOD_INVOCATION);

		// Check if method invocations are finalize() 
		ASTHelper.satisfy(listOfInvocations, MIFILTERS);

		// If method invocations are finalize()
		if(listOfInvocations.size() > 0){
			// Each remaining invocation node becomes its own result. The size check skips the
			// reporting call when nothing matched.
			resource.generateResultsForASTNodes(this, historyID, listOfInvocations);
		}
	}
}

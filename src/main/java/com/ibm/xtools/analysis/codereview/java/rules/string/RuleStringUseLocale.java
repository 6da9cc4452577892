package com.ibm.xtools.analysis.codereview.java.rules.string;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Rule detection of defined class java.lang.String with methods:
 * toUpperCase(), toLowerCase(), and format()
 * 
 * Custom Rule
 */

public class RuleStringUseLocale extends AbstractAnalysisRule
{
	/**
	 * Private static final Fields
	 */
	private static final String STRING_CLASS = "java.lang.String"; //$NON-NLS-1$
	private static final String[] STRING_METHODS =
	{ "toUpperCase", "toLowerCase" }; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String FORMAT = "format"; //$NON-NLS-1$

	/**
	 * Requiring zero parameters keeps only the case conversions that take no Locale argument.
	 */
	private static final IRuleFilter[] MIFILTER1 = {
			new DeclaringClassRuleFilter(STRING_CLASS, true),
			new MethodNameRuleFilter(STRING_METHODS, true),
			new ParameterCountRuleFilter(0, true) };

	/**
	 * format is matched only when the filter counts exactly two parameters.
	 */
	private static final IRuleFilter[] MIFILTER2 = {
			new DeclaringClassRuleFilter(STRING_CLASS, true),
			new MethodNameRuleFilter(FORMAT, true),
			new ParameterCountRuleFilter(2, true)
	};

	/**
	 * Constructor
	 */
	public RuleStringUseLocale() {
		super();
	}

	/**
	 * @see IAnalysisRule#analyze(AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) {

		// Get a CodeReviewResource from the AnalysisHistory
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$

		// Get the List of methodInvocation nodes
		List<ASTNode> miList = resource.getTypedNodeList(
				resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		// satisfy culls its list in place, so a copy is taken first. Both filter sets must start
		// from all method invocations.
		List<ASTNode> miList2 = new ArrayList<ASTNode>(miList);

		// Cull the methodInvocation nodes based on the methodInvocation filter
		ASTHelper.satisfy(miList, MIFILTER1);
		ASTHelper.satisfy(miList2, MIFILTER2);

		// The two sets cannot overlap because the method names differ, so no node is reported
		// twice.
		miList.addAll(miList2);

		// Generate the results
		resource.generateResultsForASTNodes(this, historyId, miList);
	}
}

/*
 * Flags toString() calls whose declaring class is String. analyze gathers the compilation unit's
 * method invocations, culls them by declaring class and method name, and reports every survivor in
 * one batch.
 */
package com.ibm.xtools.analysis.codereview.java.rules.string;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

/**
 * Rule detection of never call toString method on String objects
 * Custom Rule
 */
public class RuleNeverCalltoStringOnStringObjects extends AbstractAnalysisRule
{
	/*
	 * private static final fields
	 */
	private static final String STRING_CLASS = "java.lang.String"; //$NON-NLS-1$
	private static final String TOSTRING_METHOD = "toString"; //$NON-NLS-1$
	/**
	 * No parameter-count filter, so any toString call resolved to String passes.
	 */
	private static final IRuleFilter[] MIFILTER = { new DeclaringClassRuleFilter(STRING_CLASS, true),
			new MethodNameRuleFilter(TOSTRING_METHOD, true)};

	/**
	 * Constructor
	 */
	public RuleNeverCalltoStringOnStringObjects() {
		super();
	}

	/**
	 * @see IAnalysisRule#analyze(AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		// The resource for this run is looked up under the history id; both later calls depend on
		// it.
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		List<ASTNode> mis = resource.getTypedNodeList(resource.getResourceCompUnit(),
			ASTNode.METHOD_INVOCATION);
		// Must run before reporting: it narrows mis in place, and without it every method
		// invocation in the unit would be reported.
		ASTHelper.satisfy(mis, MIFILTER);
		resource.generateResultsForASTNodes(this, historyId, mis);

	}
}

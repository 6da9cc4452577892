/*
 * Reports every call to hashCode or equals declared by java.net.URL in the compilation unit. The
 * method invocations are narrowed by method name and declaring class, and all remaining nodes are
 * reported in one batch without any further per-node check.
 */
package com.ibm.xtools.analysis.codereview.java.rules.performance.speed;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;

public class RuleAvoidURLEqualsHashCode extends AbstractAnalysisRule {
	private static final String URL_CLASS = "java.net.URL"; //$NON-NLS-1$
	private static final String[] METHODS = new String[] {"hashCode", "equals"}; //$NON-NLS-1$ //$NON-NLS-2$
	
	/**
	 * Matches either of the two method names in METHODS; arguments are not checked, so any
	 * overload of these names declared by URL is reported.
	 */
	private static final IRuleFilter[] MIFILTER = new IRuleFilter[] {
		new MethodNameRuleFilter(METHODS, true),
		new DeclaringClassRuleFilter(URL_CLASS, true)
	};

	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(historyId, 
														  "codereview.java.resource"); //$NON-NLS-1$
		
		List<ASTNode> miList = resource.getTypedNodeList(resource.getResourceCompUnit(), 
															ASTNode.METHOD_INVOCATION);
		ASTHelper.satisfy(miList, MIFILTER);
		
		// The whole filtered list is reported at once; an empty list after filtering produces no
		// results.
		resource.generateResultsForASTNodes(this, historyId, miList);
	}
}

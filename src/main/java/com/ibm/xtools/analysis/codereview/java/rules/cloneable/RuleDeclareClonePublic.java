/*
 * Flags every clone() method declaration in the compilation unit that the filter chain keeps, and
 * reports each one at the method's name. The declaring type is not consulted, so a clone() in a
 * class that does not implement Cloneable is checked the same way.
 */
package com.ibm.xtools.analysis.codereview.java.rules.cloneable;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ExceptionCountRuleFilter;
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
 * Make Clone Method Public
 * 
 */
public class RuleDeclareClonePublic extends AbstractAnalysisRule {
	/**
	 * Uses the same clone() filters as the other cloneable rules plus a filter that keeps the
	 * methods that are not public.
	 */
	private static final IRuleFilter[] MDFILTER = new IRuleFilter[] {
			new MethodNameRuleFilter("clone", true), //$NON-NLS-1$
			new ReturnTypeRuleFilter("void", false), //$NON-NLS-1$
			new ParameterCountRuleFilter(0, true),
			new ExceptionCountRuleFilter(0, false),
			new ModifierRuleFilter(14, false) };

	@SuppressWarnings("unchecked")
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		List<ASTNode> mdList = resource.getTypedNodeList(resource
				.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
		// satisfy is called for its effect on mdList; the loop below treats whatever remains in
		// the list as the matches and reports each one with no further checks.
		ASTHelper.satisfy(mdList, MDFILTER);
		for (Iterator<ASTNode> i = mdList.iterator(); i.hasNext();) {
			MethodDeclaration md = (MethodDeclaration) i.next();
			// The name node, not the whole declaration, is passed, so the result points at the
			// identifier.
			resource.generateResultsForASTNode(this, historyId, md.getName());
		}

	}

}

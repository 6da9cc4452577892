package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ImportDeclaration;

/**
 * Implementation of the rule that disallows or enforces wildcard import statements
 */
public class RuleImportStatement extends AbstractAnalysisRule {

	/** Global static final Strings */
	private static final String RULE = "RULE";
	private static final String STAR = "*";
	/**
	 * With "enforce", every import without a star is reported. With "avoid", every import with a
	 * star is reported.
	 */
	private static final String ENFORCE = "enforce";
	private static final String AVOID = "avoid";

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	@Override
	public void analyze(AnalysisHistory history) {
		// Get the history Id.
		String historyId = history.getHistoryId();

		// Get the history Resource
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId,
				"codereview.java.resource");

		// Get the parameter for the rule. It is either "enforce" or "avoid".
		String ruleType = getParameter(RULE).getValue();

		// Find all import declarations
		List<ASTNode> importList = resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.IMPORT_DECLARATION);

		// For each import declaration, check its rule type and if it has a "*"
		Iterator<ASTNode> it = importList.iterator();
		// The parameter is compared ignoring case. Any value other than enforce or avoid reports
		// nothing.
		while (it.hasNext()) {
			ImportDeclaration dec = (ImportDeclaration) it.next();
			// The star is searched for in the whole printed declaration. Both import java.util.*;
			// and import static java.lang.Math.*; count as wildcard imports.
			boolean hasStar = dec.toString().contains(STAR);
			// Rule type is avoid and import includes a star
			if (hasStar && ruleType.equalsIgnoreCase(AVOID)) {
				resource.generateResultsForASTNode(this, historyId, dec);
			} // Rule type is enforce and does not include a star
			else if (!hasStar && ruleType.equalsIgnoreCase(ENFORCE)) {
				resource.generateResultsForASTNode(this, historyId, dec);
			}

		}

	}

}

package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.SwitchStatement;

/**
 * Reports switch statements with nothing inside the braces, e.g. switch (x) {}.
 */
public class RuleNeverHaveEmptySwitchStatements extends AbstractAnalysisRule {

	public void analyze(AnalysisHistory history) {
		//Get the history Id.
		String historyId = history.getHistoryId();

		//Get the history Resource
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId,
				"codereview.java.resource");

		// Find all Switch Statements
		List<ASTNode> listOfSwitches = resource.getTypedNodeList(
				resource.getResourceCompUnit(), ASTNode.SWITCH_STATEMENT);

		//For each SwitchStatement, check statements within and if the list is empty, generate a result
		Iterator<ASTNode> it = listOfSwitches.iterator();
		while (it.hasNext()) {
			SwitchStatement ss = (SwitchStatement) it.next();
			//if the list of statements is empty then generate a result
			if (ss.statements().isEmpty()) {
				resource
						.generateResultsForASTNode(this, historyId, ss);
			}
		}

	}
}

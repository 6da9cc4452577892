/*
 * Reports labeled statements that sit inside switch statements. Each outermost switch in the
 * compilation unit is searched for the labeled statements beneath it, and those found are reported
 * together.
 */
package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.SwitchStatement;

/**
 * The <code>RuleAvoidLabelsInSwitchStatement</code> rule checks for all labeled statements inside switch statements
 *
 */
public class RuleAvoidLabelsInSwitchStatement extends AbstractAnalysisRule
{

	@Override
	public void analyze(AnalysisHistory history)
	{

		String historyId = history.getHistoryId();

		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId,
				"codereview.java.resource");
		
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SWITCH_STATEMENT);
		Iterator<ASTNode> it = list.iterator();
		while (it.hasNext())
		{
			SwitchStatement stmt = (SwitchStatement) it.next();
			// A switch nested in another is already covered by the enclosing switch's deep search.
			if (ASTHelper.isInParentOfType(stmt, SwitchStatement.class.getName(), resource.getResourceCompUnit()))
				continue;
			// Any labeled statement below the switch counts, whether in a case body, a nested
			// block or a nested switch.
			List<ASTNode> listOfLabels = resource.getTypedNodeList(stmt, ASTNode.LABELED_STATEMENT);
			// A switch without labels leads to no report call.
			if (!listOfLabels.isEmpty())
			{
				resource.generateResultsForASTNodes(this, historyId, listOfLabels);
			}
		}
	}

}

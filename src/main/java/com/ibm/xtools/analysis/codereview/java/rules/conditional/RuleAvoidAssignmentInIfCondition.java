package com.ibm.xtools.analysis.codereview.java.rules.conditional;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IfStatement;

/**
 * <code>RuleAvoidAssignmentInIfCondition</code>
 * The if condition is used to ensure that a statement will be executed if
 * all the evaluated conditions are true. The logic of the if condition can
 * be changed if an assignment expression is included in the if condition statement.
 * Doing so can lead to a fault as the programmer may not consider changing the
 * variable that has been reassigned.
 * <p>
 * Recommendation:
 * <p>
 * Search the expressions in all <code>if</code> statements and if an <code>Assignment</code>
 * expression(s) exist(s) ensure that no variables being changed are subsequently
 * dependent. Simply removing the assignment and placing it before the <code>if</code> 
 * statement may also take care of the problem. 
 * 
 */
public class RuleAvoidAssignmentInIfCondition extends AbstractAnalysisRule {

	/**
	 * Finds if statements and subsequently finds if there are any
	 * assignment statements in the expression. If one exists this
	 * definitely could be a problem in that the logic of the if
	 * statement may be changed by a subsequent modification of 
	 * a variable in the conditional.
	 */
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource");
		// Each else-if is its own IfStatement node, so every condition in a chain is checked
		// separately.
		List<ASTNode> listOfIfs = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.IF_STATEMENT);
		Iterator<ASTNode> it = listOfIfs.iterator();
		while (it.hasNext()) {
			IfStatement stmt = (IfStatement)it.next();
			Expression exp = stmt.getExpression();
			// The search covers only the condition subtree, so assignments in the then or else
			// branches are ignored. Compound forms such as += are Assignment nodes too, while i++
			// is not.
			List<ASTNode> listOfAssign = resource.getTypedNodeList(exp, ASTNode.ASSIGNMENT);
			//if there exists an assignment in the expression of a conditional then it is reported
			if (!listOfAssign.isEmpty()) {
				// One result per if statement, anchored at the condition, however many assignments
				// it holds.
				resource.generateResultsForASTNode(this, historyId, exp);
			}
		}		
	}
}

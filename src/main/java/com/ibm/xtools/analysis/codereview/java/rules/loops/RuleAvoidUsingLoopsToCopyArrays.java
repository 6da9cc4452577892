package com.ibm.xtools.analysis.codereview.java.rules.loops;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ForInitializerCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ForUpdateCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.OperatorRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.Statement;

/**
 * Reports for loops whose body is a single element-by-element array assignment, such as dst[i] =
 * src[i].
 */
public class RuleAvoidUsingLoopsToCopyArrays extends AbstractAnalysisRule
{
	private static final IRuleFilter ASSIGN_FILTER = new OperatorRuleFilter(Assignment.Operator.ASSIGN.toString(), true);
	private static final IRuleFilter[] FOR_FILTERS = new IRuleFilter[]
		{					
			new ForInitializerCountRuleFilter(1, true), // Filters on the initializer count.
			new ForUpdateCountRuleFilter(1, true) // Filters on the updater count.
		};

	public void analyze(AnalysisHistory history)
	{
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		List<ASTNode> forNodes = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.FOR_STATEMENT);
		// The result of satisfy is not kept; the loop below relies on forNodes being narrowed in
		// place by FOR_FILTERS.
		ASTHelper.satisfy(forNodes, FOR_FILTERS);

		for (ASTNode node: forNodes)
		{					
			ForStatement forStmt = (ForStatement)node;
			Statement s = forStmt.getBody();
			// Only block and expression-statement bodies are examined; any other body is never
			// reported. Each continue inside this switch moves on to the next for loop.
			switch (s.getNodeType())
			{
			case ASTNode.BLOCK:
									
				Block block = (Block) s;
				List<?> stmts = block.statements();
				
				if (stmts == null || stmts.size() <= 0) continue;
				
				Statement stmt = (Statement) stmts.get(0);
				int nodeType = stmt.getNodeType();
				
				// Assume that this for statement is not for copying arrays if its body 
				// is not a single statement, or is an if or switch statement.
				if (stmts.size() != 1 || nodeType == ASTNode.IF_STATEMENT || nodeType == ASTNode.SWITCH_STATEMENT) continue;

				// Assignments are gathered from anywhere in the block, so the single statement may
				// be, for example, a nested loop that assigns.
				List<ASTNode> assignments = resource.getTypedNodeList(block, ASTNode.ASSIGNMENT);
				
				// The for loop body must contain at least one simple assignment.
				ASTHelper.satisfy(assignments, ASSIGN_FILTER); // Use this to select simple assignments by using ASSIGN operator only.
				if (assignments.isEmpty()) continue;
				
				Assignment assignment = (Assignment) assignments.get(0); // The first simple assignment is used.
				
				Expression leftHandSide = ASTHelper.removeParenthesis(assignment.getLeftHandSide());
				Expression rightHandSide = ASTHelper.removeParenthesis(assignment.getRightHandSide());
								
				
				if (leftHandSide == null || rightHandSide == null) continue;
				
				// The following is assumed:
				// 1. Its left-hand side expression involves an element of one array, and
				// 2. Its right-hand side expression involves an element of another array. 
				if (leftHandSide.getNodeType() == ASTNode.ARRAY_ACCESS && rightHandSide.getNodeType() == ASTNode.ARRAY_ACCESS)				
					resource.generateResultsForASTNode(this, historyId, forStmt);
				
				break;								
				
			case ASTNode.EXPRESSION_STATEMENT:
				
				ExpressionStatement expr = (ExpressionStatement) s;
				// Same check as the block case, without the if/switch exclusion.
				List<ASTNode> list = resource.getTypedNodeList(expr, ASTNode.ASSIGNMENT);
				
				ASTHelper.satisfy(list, ASSIGN_FILTER); // Use this to select simple assignments by using ASSIGN operator only.
				if (list.isEmpty()) continue;
				
				Assignment assignment2 = (Assignment) list.get(0);
				Expression leftHandSide2 = ASTHelper.removeParenthesis(assignment2.getLeftHandSide());  
				Expression rightHandSide2 = ASTHelper.removeParenthesis(assignment2.getRightHandSide());
				
				if (leftHandSide2 == null || rightHandSide2 == null) continue;
				
				// The following is assumed:
				// 1. Its left-hand side expression involves an element of one array, and
				// 2. Its right-hand side expression involves an element of another array. 
				if (leftHandSide2.getNodeType() == ASTNode.ARRAY_ACCESS && rightHandSide2.getNodeType() == ASTNode.ARRAY_ACCESS)				
					resource.generateResultsForASTNode(this, historyId, forStmt);
				
				break;
			}		 
		}
	}
}

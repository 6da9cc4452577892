/*
 * Reports equality tests of the form x % 2 == 1, in either operand order. Infix expressions of the
 * whole compilation unit are filtered to the == operator, then each is removed from the list
 * unless checkComparison recognizes the pattern, and the survivors are reported together at the
 * end.
 */
package com.ibm.xtools.analysis.codereview.java.rules.math;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.OperatorRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.NumberLiteral;

/**
 * Flags equality comparisons of the result of a mod 2 with the literal 1
 * Defect found in Infix Expression
 */
public class RuleAvoidModTwoCheckOdd extends AbstractAnalysisRule {
	private final static String TWO = "2";
	private final static String ONE = "1";
	
	@SuppressWarnings("unchecked")
	private final static IRuleFilter[] IEFILTER = {new OperatorRuleFilter(InfixExpression.Operator.EQUALS.toString(), true)};
	
	/**
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 * @param history The history to analyze
	 */
	public void analyze(AnalysisHistory history) {
		String historyID = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource");
		List ieList = resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.INFIX_EXPRESSION);
		ASTHelper.satisfy(ieList, IEFILTER);
		Iterator it = ieList.iterator();
		
		while (it.hasNext()){
			InfixExpression ie = (InfixExpression)it.next();
			Expression rhs = ASTHelper.removeParenthesis(ie.getRightOperand());
			Expression lhs = ASTHelper.removeParenthesis(ie.getLeftOperand());
			// drop starts true so that comparisons with no literal operand are removed from the
			// result list.
			boolean drop = true;
			
			// A literal on the right is tried first, and the left only when the right is not a
			// literal, so both x % 2 == 1 and 1 == x % 2 reach checkComparison with the remainder
			// as node.
			if (rhs != null && rhs.getNodeType() == ASTNode.NUMBER_LITERAL){
				drop = checkComparison(ASTHelper.removeParenthesis(lhs), (NumberLiteral)rhs);
			} else if (lhs != null && lhs.getNodeType() == ASTNode.NUMBER_LITERAL){
				drop = checkComparison(ASTHelper.removeParenthesis(rhs), (NumberLiteral)lhs);
			}
			
			if (drop){
				// Removing through the iterator keeps the loop valid while ieList is narrowed down
				// to the nodes to report.
				it.remove();
			}
		}
		
		resource.generateResultsForASTNodes(this, historyID, ieList);
		
	}

	
	/**
	 * Returns false, meaning keep, only when num's token is exactly 1 and node is a remainder
	 * whose right operand is the literal 2. Tokens are compared as written, so 1L, 01 or 2L do not
	 * match, and 2 % x does not match because only the right operand of the remainder is checked.
	 */
	private boolean checkComparison(ASTNode node, NumberLiteral num){
		boolean retValue = true;
		if (node!= null && node.getNodeType() == ASTNode.INFIX_EXPRESSION && ONE.equals(num.getToken())){
			InfixExpression ie = (InfixExpression)node;
			Expression rhs = ie.getRightOperand();
			Expression lhs = ie.getLeftOperand();
			if (rhs != null && lhs != null && rhs.getNodeType() == ASTNode.NUMBER_LITERAL){
				String s = ((NumberLiteral)rhs).getToken();
				if ((InfixExpression.Operator.REMAINDER).equals(ie.getOperator()) && TWO.equals(s)){
					retValue = false;
				}
			}
		}
		return retValue;
	}
}

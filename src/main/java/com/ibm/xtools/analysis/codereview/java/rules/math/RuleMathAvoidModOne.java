/*
 * Reports each remainder expression whose right operand, after parentheses are removed, is the
 * number literal 1 written exactly as 1. Infix expressions of the whole compilation unit are
 * filtered to the % operator before their right operands are checked.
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
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.NumberLiteral;

/**
 * Flags remainder expressions whose right operand is the literal 1
 * Defect found in infix expression
 */
public class RuleMathAvoidModOne extends AbstractAnalysisRule {
	private static final String ONE = "1";
	
	@SuppressWarnings("unchecked")
	private static final IRuleFilter IEFILTER = new OperatorRuleFilter(InfixExpression.Operator.REMAINDER.toString(), true);
	
	/**
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 * @param history The history to analyze
	 */
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource");
		List ieList = resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.INFIX_EXPRESSION);
		ASTHelper.satisfy(ieList, IEFILTER);
		Iterator it = ieList.iterator();

		while (it.hasNext()) {
			InfixExpression ie = (InfixExpression) it.next();
			ASTNode rhs = ASTHelper.removeParenthesis(ie.getRightOperand());
			// Only the right operand matters, so 1 % x is not reported.
			if (rhs != null && rhs.getNodeType() == ASTNode.NUMBER_LITERAL){
				// The token is the literal as written, so x % 1L or x % 1.0 is not matched, while
				// x % (1) is, because the parentheses were removed first.
				String val = ((NumberLiteral)rhs).getToken().trim();
				if (val != null && ONE.equals(val)){
					resource.generateResultsForASTNode(this, historyId, ie);
				}
			}
		}
	}
}

/*
 * Reports binary operations whose two operands denote the same variable, such as x - x or x / x.
 * Infix expressions of the whole compilation unit are filtered to the operators in OPERATORS. Each
 * one is reported when isSimilar finds both operands, after parentheses are removed, to be the
 * same kind of name or field access with equal text and equal bindings.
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
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Non-useful computation (self-computation): binary operations whose two
 * operands are the same variable or field, such as x-x
 * Defect found in infix expression
 */
public class RuleAvoidSelfComputation extends AbstractAnalysisRule {

	
	/**
	 * Arithmetic other than + and *, shift and the bitwise &, | and ^ operators. x + x and x * x
	 * double and square x, so they are not listed; nor are comparisons and the conditional && and
	 * ||, so x == x is not reported here.
	 */
	private final static String[] OPERATORS = {
		InfixExpression.Operator.AND.toString(),
		InfixExpression.Operator.DIVIDE.toString(),
		InfixExpression.Operator.LEFT_SHIFT.toString(),
		InfixExpression.Operator.MINUS.toString(),
		InfixExpression.Operator.REMAINDER.toString(),
		InfixExpression.Operator.RIGHT_SHIFT_SIGNED.toString(),
		InfixExpression.Operator.RIGHT_SHIFT_UNSIGNED.toString(),
		InfixExpression.Operator.XOR.toString(),
		InfixExpression.Operator.OR.toString()
	};
	
	/**
	 * Built from OPERATORS, so an operator not in that array, such as +, never reaches isSimilar.
	 */
	@SuppressWarnings("unchecked")
	private static final IRuleFilter IEFILTER = new OperatorRuleFilter(OPERATORS, true);
	
	/**
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 * @param history The history to analyze
	 */
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource");
		
		List ieList = resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.INFIX_EXPRESSION);
		ASTHelper.satisfy(ieList, IEFILTER);
		Iterator it = ieList.iterator();

		while (it.hasNext()) {
			InfixExpression ie = (InfixExpression) it.next();
			ASTNode lhs = ASTHelper.removeParenthesis(ie.getLeftOperand());
			ASTNode rhs = ASTHelper.removeParenthesis(ie.getRightOperand());

			if (lhs != null && rhs != null && isSimilar(lhs, rhs)) {
				resource.generateResultsForASTNode(this, historyId, ie);
			}
		}
	}
	
	
	/**
	 * Both operands must be the same node kind among simple name, field access and qualified name,
	 * so mixed kinds such as x - this.x are not matched. Text and binding must both agree, which
	 * keeps apart two different variables that share a name. Operands that are literals or calls,
	 * as in 2 - 2 or f() - f(), leave the bindings null and give false.
	 */
	private boolean isSimilar(ASTNode exp1, ASTNode exp2){
		boolean retValue = false;
		IBinding binding1 = null;
		IBinding binding2 = null;
		String varName1 = null;
		String varName2 = null;
		
		if (exp2 != null && exp1 != null){
			int exp1Type = exp1.getNodeType();
			int exp2Type = exp2.getNodeType();
			if (exp1Type == ASTNode.SIMPLE_NAME && exp2Type == ASTNode.SIMPLE_NAME){
				binding1 = ((SimpleName)exp1).resolveBinding();
				varName1 = exp1.toString();
				binding2 = ((SimpleName)exp2).resolveBinding();
				varName2 = exp2.toString();
			} else if (exp1Type == ASTNode.FIELD_ACCESS && exp2Type == ASTNode.FIELD_ACCESS){
				// For field accesses the binding and text come from the field name alone, so
				// this.x / this.x compares x with x.
				SimpleName sn1 = ((FieldAccess)exp1).getName();
				SimpleName sn2 = ((FieldAccess)exp2).getName();
				binding1 = sn1.resolveBinding();
				varName1 = sn1.toString();
				binding2 = sn2.resolveBinding();
				varName2 = sn2.toString();
			} else if (exp1Type == ASTNode.QUALIFIED_NAME && exp2Type == ASTNode.QUALIFIED_NAME){
				// For qualified names the text is the whole name, such as a.b, while the binding
				// is that of the last segment, b.
				binding1 = ((QualifiedName)exp1).getName().resolveBinding();
				varName1 = exp1.toString();
				binding2 = ((QualifiedName)exp2).getName().resolveBinding();
				varName2 = exp2.toString();
			}
			
			// varName1 is non-null whenever binding1 is, since both are set in the same branch.
			if (binding1 != null && binding2 != null && varName1.equals(varName2) && binding1.isEqualTo(binding2)){
				retValue = true;
			}	
		}
		return retValue;
	}
}

/*
 * Reports comparisons that test a String.indexOf result against the literal 0 with the call on the
 * greater side: call > 0, call >= 0, 0 < call and 0 <= call. Two passes over the unit's infix
 * expressions handle the two operand orders. Each pass is filtered to its own operators, and both
 * share checkComparison to confirm the literal, the method name and the declaring class.
 */
package com.ibm.xtools.analysis.codereview.java.rules.string;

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
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.SimpleName;

public class RuleAvoidCheckIndexOfPositive extends AbstractAnalysisRule { 
	
	private static final String STRING_CLASS = "java.lang.String"; //$NON-NLS-1$
	private static final String INDEXOF = "indexOf";               //$NON-NLS-1$
	/**
	 * Compared with the literal's source token, so only a token written exactly as 0 matches; 0L
	 * or 00 do not.
	 */
	private static final String ZERO = "0";                        //$NON-NLS-1$
	/**
	 * Operator.toString gives the symbols > and >=.
	 */
	private static final String[] GREATER_OP = new String [] {InfixExpression.Operator.GREATER.toString(),
															  InfixExpression.Operator.GREATER_EQUALS.toString()};
	private static final String [] LESS_OP={ InfixExpression.Operator.LESS.toString(),
                                             InfixExpression.Operator.LESS_EQUALS.toString()}; 

	private static final IRuleFilter[] IEFILTER1 = new IRuleFilter[] {
							new OperatorRuleFilter(GREATER_OP, true),
						};
	private static final IRuleFilter[] IEFILTER2 = new IRuleFilter[] {
		new OperatorRuleFilter(LESS_OP, true),
	};
	
	public void analyze(AnalysisHistory hstry) {
		String historyID = hstry.getHistoryId();
		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource"); //$NON-NLS-1$
        
		List<ASTNode> ieList = 
			resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.INFIX_EXPRESSION);
		// Pass one: the call is on the left and the literal on the right, e.g. s.indexOf(c) > 0.
		ASTHelper.satisfy(ieList, IEFILTER1);
		for (Iterator<ASTNode> i=ieList.iterator();i.hasNext();) {
			InfixExpression ie = (InfixExpression)i.next();			
			Expression lhs = ASTHelper.removeParenthesis(ie.getLeftOperand());
			Expression rhs = ASTHelper.removeParenthesis(ie.getRightOperand());
			if (lhs != null && rhs != null) {
				// s.indexOf(c) > -1 is not reported, because -1 parses as a prefix expression
				// rather than a number literal.
				if (lhs.getNodeType() == ASTNode.METHOD_INVOCATION
						&& rhs.getNodeType() == ASTNode.NUMBER_LITERAL) {
					if(checkComparison((NumberLiteral)rhs, (MethodInvocation)lhs))
						resource.generateResultsForASTNode(this, historyID, ie);
				}
			}
						
		}
		
		// Pass two mirrors pass one with the operands swapped, e.g. 0 < s.indexOf(c); s.indexOf(c)
		// < 0 fails the literal-on-the-left test and is not reported.
		List<ASTNode> ieList2 = 
			resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.INFIX_EXPRESSION);
		ASTHelper.satisfy(ieList2, IEFILTER2);
		for (Iterator<ASTNode> i=ieList2.iterator();i.hasNext();) {
			InfixExpression ie = (InfixExpression)i.next();			
			Expression lhs = ASTHelper.removeParenthesis(ie.getLeftOperand());
			Expression rhs = ASTHelper.removeParenthesis(ie.getRightOperand());
			if (lhs != null && rhs != null) {
				if(rhs.getNodeType()==ASTNode.METHOD_INVOCATION
						&& lhs.getNodeType()==ASTNode.NUMBER_LITERAL){
					if(checkComparison((NumberLiteral)lhs, (MethodInvocation)rhs))
						resource.generateResultsForASTNode(this, historyID, ie);
				}
			}
						
		}
	}

	/**
	 * Needs a resolved method binding; an unresolved call returns false rather than matching on
	 * its name alone.
	 */
	private boolean checkComparison(NumberLiteral num, MethodInvocation mi) {
		boolean retValue = false;
		if (num != null && mi != null) {
			IMethodBinding binding = mi.resolveMethodBinding();
			if (binding != null) {
				ITypeBinding declaringClass = binding.getDeclaringClass();
				SimpleName sn = mi.getName();
				if (sn != null && declaringClass != null) {
					// All three must hold: for s.indexOf("x") >= 0 the token is 0, the name is
					// indexOf and the declaring class is java.lang.String, so the result is true.
					retValue = ZERO.equals(num.getToken())
							&& INDEXOF.equals(sn.getFullyQualifiedName()) 
							&& STRING_CLASS.equals(declaringClass.getQualifiedName());
				}
			}
		}
		return retValue;
	}
	
}

package com.ibm.xtools.analysis.codereview.java.rules.conditional;

import com.ibm.rsaz.analysis.codereview.java.AbstractRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;

/**
 * This class in conjunction with the <code>AbstractRuleFilter</code> is responsible for
 * filtering out all nodes that are not <code>if</code> statements whose infix condition
 * contains a <code>null</code> literal operand, such as:
 * <p>
 * if (x != null [||&&] y == null)
 * <p>
 */
public class IfNullRuleFilter extends AbstractRuleFilter {

	/**
	 * Default constructor.
	 * @param inclusive <code>true</code>
	 */
	public IfNullRuleFilter(boolean inclusive) {
		super(inclusive);
	}

	/**
	 * @param node the if to filter
	 * @return true if the node satisfies the IfNullRuleFilter
	 */
	public boolean satisfies(ASTNode node) {
		boolean result=false;		
		if (node != null) {					
			Expression exp=null;
			// Only an if statement supplies a condition. Any other node leaves exp null and fails
			// the filter.
			switch (node.getNodeType()) {
				case ASTNode.IF_STATEMENT:
					exp = ASTHelper.removeParenthesis((((IfStatement) node).getExpression()));
					break;					
			}
			// Only an infix condition is examined. For example, if (!(x == null)) is a prefix
			// expression and does not pass.
			if (exp != null && exp.getNodeType() == ASTNode.INFIX_EXPRESSION) {
					InfixExpression ie = (InfixExpression) ASTHelper.removeParenthesis(exp);
					Expression right=ASTHelper.removeParenthesis(ie.getRightOperand());
					Expression left =ASTHelper.removeParenthesis(ie.getLeftOperand());
					// The operator is not checked. For example, if (a < b || c == null) passes
					// because its right side holds the null literal.
					if (checkSide(left) || checkSide(right)) {
						result = true;
					}			
					for (Object operand : ie.extendedOperands()) {
						result = result || checkSide(ASTHelper.removeParenthesis((Expression) operand));
					}
				}
		}
		return result;
	}
	
	/**
	 * @param side of an infix node
	 * @return <code>true</code> if the side is a <code>null</code> literal or a nested
	 * infix expression containing one
	 */
	private boolean checkSide(final Expression side) {
		boolean retValue=false;
		// side must not be null, because getNodeType is read before the null checks.
		int nodetype=side.getNodeType();		
		if (side!=null && nodetype==ASTNode.INFIX_EXPRESSION) {			
			Expression right=ASTHelper.removeParenthesis(
					 		((InfixExpression)side).getRightOperand());
			Expression left =ASTHelper.removeParenthesis(
					 		((InfixExpression)side).getLeftOperand());
			//collapse the side conditional if any (e.g. (a!=null && b==null)) 
			//by checking to see if it is a nested conditional (node type INFIX_EXPRESSION)
			if (checkSide(left) || checkSide(right)) {
				retValue=true;
			}
			for (Object operand : ((InfixExpression) side).extendedOperands()) {
				retValue = retValue || checkSide(ASTHelper.removeParenthesis((Expression) operand));
			}
		}
		//if the side is the null literal then retValue = true
		else if (side!=null && nodetype==ASTNode.NULL_LITERAL) {
			retValue=true;
		}

		return retValue;
	}
}

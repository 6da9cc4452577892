/*
 * Flags an assignment or variable initializer whose target is a double while its value is a
 * division of two integral operands, so the division truncates before the result is widened.
 * analyze collects assignments and declaration fragments, strips parentheses from the target and
 * the value, and then checks the operator and both operands with isIntType. For example, `double d
 * = 7 / 2;` is reported because 7 / 2 is 3, giving 3.0 rather than 3.5.
 */
package com.ibm.xtools.analysis.codereview.java.rules.math;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleAvoidDoubleIntDivision extends AbstractAnalysisRule
{
	private static final String DOUBLE = "double"; //$NON-NLS-1$
	/**
	 * These are compared with the type binding's qualified name, so only primitive types match; a
	 * boxed java.lang.Integer does not.
	 */
	private static final String[] INTTYPES = {"int", "char", "long", "short", "byte"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	/**
	 * The node kinds requested from getTypedNodeList; the loop below handles exactly these two.
	 */
	private static final int[] TYPES = {ASTNode.ASSIGNMENT, ASTNode.VARIABLE_DECLARATION_FRAGMENT};
	
	public RuleAvoidDoubleIntDivision()
	{
		
	}	

	public void analyze(AnalysisHistory history)
	{
    	final String historyId = history.getHistoryId();
    	CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource");      
    	List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), TYPES);         
    	 
    	for (Iterator<ASTNode> it = list.iterator(); it.hasNext();)
    	{
    		ASTNode node = it.next();
    		int nodeType = node.getNodeType();
    		Expression lhs = null;
    		Expression rhs = null;    		
    		
    		if (nodeType == ASTNode.VARIABLE_DECLARATION_FRAGMENT){
    			lhs = ASTHelper.removeParenthesis(((VariableDeclarationFragment)node).getName());
    			rhs = ASTHelper.removeParenthesis(((VariableDeclarationFragment)node).getInitializer());
    		}
    		else if (nodeType == ASTNode.ASSIGNMENT){
    			lhs = ASTHelper.removeParenthesis(((Assignment)node).getLeftHandSide());
    			rhs = ASTHelper.removeParenthesis(((Assignment)node).getRightHandSide());
    		}
    		// Only a division at the root of the value counts: `d = a / b + c` has PLUS at its
    		// root and is skipped. The assignment operator is not checked, so `d += a / b` is
    		// tested too.
    		if ((lhs != null) && (rhs != null) && rhs.getNodeType() == ASTNode.INFIX_EXPRESSION){
    			InfixExpression ie = (InfixExpression)rhs;
			    InfixExpression.Operator op = ie.getOperator();	
			    Expression ieLhs = ASTHelper.removeParenthesis(ie.getLeftOperand());
			    Expression ieRhs = ASTHelper.removeParenthesis(ie.getRightOperand());
			    ITypeBinding lhsType;
			    if ((ieLhs != null) && (ieRhs != null) && (op.equals(InfixExpression.Operator.DIVIDE))){
			    	lhsType = lhs.resolveTypeBinding();
			    	// lhs is the declared name or the assignment target, and its type must be
			    	// exactly double, so a float or Double target is not reported.
			    	if ((isIntType(ieLhs)) && (isIntType(ieRhs)) && (DOUBLE.equals(lhsType.getQualifiedName()))){
			    		resource.generateResultsForASTNode(this, historyId, node);
			    	}
			    }		    			
    		}
    	}
	}

	
	/**
	 * Only method calls, names, field accesses and number literals get a type; anything else, such
	 * as a cast, another infix expression or a character literal, gives false. Example: in `(a +
	 * b) / 2` the left operand is still an infix expression after its parentheses are stripped, so
	 * the division is not reported.
	 */
	private boolean isIntType(Expression node){
		boolean retValue = false; 
		String type = null;
		if (node != null){
			int nodeType = node.getNodeType();
			ITypeBinding itypeBinding = null;
			if (nodeType == ASTNode.METHOD_INVOCATION){
				itypeBinding = ((MethodInvocation)node).resolveTypeBinding();
			}
			else if ((nodeType == ASTNode.SIMPLE_NAME) || (nodeType == ASTNode.QUALIFIED_NAME)){
				itypeBinding = ((Name)node).resolveTypeBinding();
			}
			else if (nodeType == ASTNode.FIELD_ACCESS){
				itypeBinding = ((FieldAccess)node).resolveTypeBinding();
			}
			else if (nodeType == ASTNode.NUMBER_LITERAL){
				itypeBinding = ((NumberLiteral)node).resolveTypeBinding();	
			}
			if (itypeBinding != null){
				type = itypeBinding.getQualifiedName();
			}
		}
		if (type != null){
			for (int i = 0; (i < INTTYPES.length) && !retValue; i++){
				retValue = type.equals(INTTYPES[i]);
			}
		}
		return retValue;
	}
}

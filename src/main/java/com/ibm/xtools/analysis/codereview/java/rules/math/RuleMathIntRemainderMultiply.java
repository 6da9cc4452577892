/*
 * Flags multiplications whose left operand is a remainder, as in a % b * c, when all three
 * operands resolve to integral primitive types. analyze takes every infix expression of the
 * compilation unit and narrows the list with IEFILTER. It then checks the shape of each expression
 * and asks isIntType about the three operands. isIntType can only type names, field accesses,
 * method calls and number literals.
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
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NumberLiteral;

public class RuleMathIntRemainderMultiply extends AbstractAnalysisRule
{
	/**
	 * The names are compared exactly with the qualified name of a resolved binding; for a
	 * primitive type that qualified name is the keyword itself.
	 */
	private static final String INTTYPES[] = {"int", "char", "long", "short", "byte"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	private static final IRuleFilter IEFILTER = new OperatorRuleFilter((InfixExpression.Operator.TIMES.toString()), true);
	
	public void analyze(AnalysisHistory history) 
	{  
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		
		List<ASTNode> ieList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.INFIX_EXPRESSION); 
		// The loop never checks the outer operator again, so it relies on this filter having kept
		// only multiplications.
		ASTHelper.satisfy(ieList, IEFILTER);
	
		Iterator<ASTNode> it = ieList.iterator();
		while (it.hasNext())
		{
			InfixExpression ie = (InfixExpression) it.next();
			ASTNode rhs = ASTHelper.removeParenthesis(ie.getRightOperand());
			
			Expression lhs = ie.getLeftOperand();
			// The left operand is taken as written, without stripping parentheses, so only an
			// unparenthesized remainder such as a % b * c reaches the checks below.
			if ((lhs == null) || (lhs.getNodeType() != ASTNode.INFIX_EXPRESSION))
			{
				continue;
			}
			
			InfixExpression ieMod = (InfixExpression) lhs;
			if (!InfixExpression.Operator.REMAINDER.toString().equals(ieMod.getOperator().toString()))
			{
				continue;
			}
			
			ASTNode lhsMod = ASTHelper.removeParenthesis(ieMod.getLeftOperand());
			ASTNode rhsMod = ASTHelper.removeParenthesis(ieMod.getRightOperand());
			
			// An operand of any other shape, such as a cast or a nested arithmetic expression,
			// fails isIntType, so the whole multiplication is skipped.
			if (!isIntType(rhs) || !isIntType(lhsMod) || !isIntType(rhsMod))
			{
				continue;
			}
		
			resource.generateResultsForASTNode(this, historyId, ie);
		}
	}

	/**
	 * Returns true only when the node resolves to one of INTTYPES; a null node, an unsupported
	 * node kind or an unresolved binding leaves type null and gives false.
	 */
	private boolean isIntType(ASTNode node)
	{
		boolean retValue = false; 
		String type = null;
		ITypeBinding binding = null;
		if (node != null)
		{
			int nodeType = node.getNodeType();
			if (nodeType == ASTNode.METHOD_INVOCATION)
			{
				binding = ((MethodInvocation)node).resolveTypeBinding();
			}
			else if ((nodeType == ASTNode.QUALIFIED_NAME) || (nodeType == ASTNode.SIMPLE_NAME))
			{
				binding = ((Name)node).resolveTypeBinding();
			}
			else if (nodeType == ASTNode.FIELD_ACCESS)
			{
				binding = ((FieldAccess)node).resolveTypeBinding();
			}
			else if (nodeType == ASTNode.NUMBER_LITERAL)
			{
				binding = ((NumberLiteral)node).resolveTypeBinding();
			}
			if (binding != null)
			{
				type = binding.getQualifiedName();
			}
		}
		
		if (type != null)
		{
			// The loop also stops at the first match, because retValue is part of its condition.
			for (int i=0, j=INTTYPES.length; (i<j) && !retValue; i++)
			{
				retValue = type.equals(INTTYPES[i]);
			}
		}
		
		return retValue;
	}
}

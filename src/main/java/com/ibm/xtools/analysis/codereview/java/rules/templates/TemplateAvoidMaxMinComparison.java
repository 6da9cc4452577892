/*
 * Flags comparisons where one operand is the configured maximum or minimum constant name and the
 * other operand's resolved type is among seven configured type names. analyze gathers the infix
 * expressions, narrows them with a filter built from >, >=, < and <=, strips parentheses from both
 * operands, and tests the left operand as the constant name before the right one. isValidType
 * makes the type test, where a char compared against the minimum name matches even if char is not
 * in the list.
 */
package com.ibm.xtools.analysis.codereview.java.rules.templates;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.OperatorRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;

public class TemplateAvoidMaxMinComparison extends AbstractAnalysisRule {
	private static final String MAX_VALUE = "MAX_VALUE";
	private static final String MIN_VALUE = "MIN_VALUE";
	private static final String CHAR = "char"; //$NON-NLS-1$
	
	private static final String TYPE1 = "TYPE1";
	private static final String TYPE2 = "TYPE2";
	private static final String TYPE3 = "TYPE3";
	private static final String TYPE4 = "TYPE4";
	private static final String TYPE5 = "TYPE5";
	private static final String TYPE6 = "TYPE6";
	private static final String TYPE7 = "TYPE7";
	
	private static final String[] OPERATORS = {InfixExpression.Operator.GREATER.toString()
											   , InfixExpression.Operator.GREATER_EQUALS.toString()
											   , InfixExpression.Operator.LESS.toString()
											   , InfixExpression.Operator.LESS_EQUALS.toString()};
	
	private static final IRuleFilter[] IEFILTER = {new OperatorRuleFilter(OPERATORS, true)
		};
	
	/* (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	@Override
    public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource");
		List<String> typeList = populateTypeList();
		String maxVal = getParameter(MAX_VALUE).getValue();
		String minVal = getParameter(MIN_VALUE).getValue();
		
		//Filter with respect to the type of statement
		List<ASTNode> ieList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.INFIX_EXPRESSION);
		
		//Filter out the nodes
		ASTHelper.satisfy(ieList, IEFILTER);
		
		for(Iterator<ASTNode> it = ieList.iterator(); it.hasNext();){
			InfixExpression ie = (InfixExpression)it.next();
			Expression lhs = ASTHelper.removeParenthesis(ie.getLeftOperand());
			Expression rhs = ASTHelper.removeParenthesis(ie.getRightOperand());
			
			// After parentheses are stripped both operands must be present, otherwise the
			// expression is skipped.
			if(lhs != null && rhs != null){
				String name;
				boolean found = false;
				
				// The right operand is examined when the left one is not the max/min name. Names
				// are matched by exact fully qualified text, so a statically imported bare
				// MAX_VALUE, being a simple name, does not match.
				if(lhs.getNodeType() == ASTNode.QUALIFIED_NAME){
					name = ((QualifiedName)lhs).getFullyQualifiedName();
					// The constant name must equal a parameter exactly, and the type test then
					// runs on the opposite operand.
					found = (minVal.equals(name) || maxVal.equals(name) )?isValidType(rhs, typeList, name, minVal):false;
					
				}
				// Reached when the left side did not match; for c > Character.MIN_VALUE with
				// MIN_VALUE set to that text and c a char, the left operand is a simple name, so
				// this branch finds the constant and isValidType accepts c as char.
				if(!found && rhs.getNodeType() == ASTNode.QUALIFIED_NAME){
					name = ((QualifiedName)rhs).getFullyQualifiedName();
					found = (minVal.equals(name) || maxVal.equals(name))?isValidType(lhs, typeList, name, minVal):false;
					
				}
				
				// At most one result per expression, since the right-hand check is skipped once
				// the left one matches.
				if(found)
					resource.generateResultsForASTNode(this, historyId , ie);
			}
		}
		
	}

	/**
	 * Checks whether the type of the compared expression is one of the
	 * configured types, or a char compared against the minimum value.
	 */
	private boolean isValidType(Expression node, List<String> list, String name, String min) {
		boolean retValue = false;
		String type = null;
		
		// Without a type binding, such as when bindings were not resolved, the type stays null and
		// the result is false.
		if(node != null && node.resolveTypeBinding() != null){
			// Primitives give the keyword, such as int, and classes their full name, such as
			// java.lang.Integer; configured types must be written that way.
			type = node.resolveTypeBinding().getQualifiedName();
			
		}
		
		if(type != null){
			// Reads as (name is the minimum and type is char) ? true : list.contains(type), so for
			// the maximum name a char operand matches only if char is among the configured types.
			retValue = min.equals(name) && CHAR.equals(type)? true : list.contains(type);
		}
		return retValue;
		
	}

	/**
	 * Collects the configured type parameters.
	 */
	private List<String> populateTypeList() {
		// Holds the seven type parameter values in TYPE1 to TYPE7 order; contains compares exact
		// strings, so repeated values do no harm.
		List<String> types = new ArrayList<String>(7);
		
		types.add(getParameter(TYPE1).getValue());
		types.add(getParameter(TYPE2).getValue());
		types.add(getParameter(TYPE3).getValue());
		types.add(getParameter(TYPE4).getValue());
		types.add(getParameter(TYPE5).getValue());
		types.add(getParameter(TYPE6).getValue());
		types.add(getParameter(TYPE7).getValue());
		
		return types;
	}

	
}

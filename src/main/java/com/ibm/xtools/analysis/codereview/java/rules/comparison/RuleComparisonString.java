package com.ibm.xtools.analysis.codereview.java.rules.comparison;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.LeftOperandRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.OperatorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.RightOperandRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;

/**
 * <code>RuleComparisonString</code>
 * This rule checks each expression for the comparison of two strings using either
 * the "==" or "!=" operator. This approach is likely to fail as the majority of the
 * time the references being compared will point to two different locations in memory.
 * In order to determine if two strings contain the same text a comparison can be done
 * using the equals method.
 * <p>
 * Recommendation:
 * <p>
 * Specify ignoreCase = false
 * <p>
 * Search all string literals, and string identifier, to ensure that == and != 
 * is not used to compare two strings. Use the equals(String compareTo) or
 * equalsIgnoreCase(String compareTo) method.
 * 
 */
public class RuleComparisonString extends AbstractAnalysisRule {
	/**
	 * The equality operators 
	 */
	private static final String OPERATORS[] = new String[]{"==","!="};
	
	/**
	 * The operand kinds excluded by the left hand side and right hand side operand filters
	 */
	private static final int OPERANDS[] = new int[]{8,9};
	
	/**
	 * Fully qualified name of the String type
	 */
	private static final String STRING = "java.lang.String"; //$NON-NLS-1$
	
	/**
	 * Array of method rule filters to use to filter out expressions
	 */
	private static final IRuleFilter[] EXPFILTERS = new IRuleFilter[] {
			new OperatorRuleFilter(OPERATORS,true),
			new LeftOperandRuleFilter(OPERANDS,false),
			new RightOperandRuleFilter(OPERANDS,false)
	};
	
	/**
	 * Finds each String comparison based on an expression of the <code>EQUALS</code> or <code>NOT_EQUALS</code>
	 * operator whose operands are strings
	 */
	@SuppressWarnings("deprecation")
	public void analyze(AnalysisHistory history) {
		String historyID = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource");
		//obtain all the infix expressions in the code
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.INFIX_EXPRESSION);
		// Must run before the loop below. The loop checks only operand types and assumes the list
		// is already narrowed to == and != expressions.
		ASTHelper.satisfy(list, EXPFILTERS);
		Iterator<ASTNode> it = list.iterator();
		//drop comparisons where a resolved operand type is not a String
		while (it.hasNext()) {
			InfixExpression comparison = (InfixExpression) it.next();
			// resolveTypeBinding returns null when no binding can be resolved.
			ITypeBinding left = comparison.getLeftOperand().resolveTypeBinding(); 
			ITypeBinding right = comparison.getRightOperand().resolveTypeBinding();
			// Only the left and right operands are type-checked. A comparison is dropped only when
			// a side resolves to a type other than String. An unresolved side never causes
			// removal, so a == b with both sides unresolved is still reported.
			if ((left != null && !ASTHelper.instanceOf(left,STRING)) || 
				(right != null && !ASTHelper.instanceOf(right,STRING))) {
				// This removes from the same list that is passed on for results, so that list must
				// support removal through its iterator.
				it.remove();
			}
		}
		//add the list of string comparison to the result list
		resource.generateResultsForASTNodes(this, historyID, list);		
	}	
}

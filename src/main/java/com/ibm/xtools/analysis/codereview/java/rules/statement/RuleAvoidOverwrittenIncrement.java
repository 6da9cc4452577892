/*
 * Reports assignments whose right side increments or decrements the very variable being assigned,
 * as in x = x++. Each assignment of a method kept by MDFILTER is checked in turn. Parentheses are
 * stripped from both sides, and a prefix or postfix right side yields its operand and operator
 * text. An operator of ++ or -- then sends the operand and the target through getBinding and
 * isSimilar.
 */
package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;

/**
 * Checks for cases like x = x++; the increment is overwritten by the
 * assignment of the old value back to x.
 *
 */
public class RuleAvoidOverwrittenIncrement extends AbstractAnalysisRule
{
	/*
	 * A filter on the modifiers of the method declarations to analyze.
	 */
	private static final IRuleFilter MDFILTER =
	   new ModifierRuleFilter( 11, false);
	
	/**
	 * Compared with the token text of the prefix or postfix operator.
	 */
	private static final String INC = "++";
	private static final String DEC = "--";

	public void analyze(AnalysisHistory history) {
		// Retrieve the resource object for analysis.
		String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource");
        
        List <ASTNode> mdList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
        ASTHelper.satisfy(mdList, MDFILTER); 
        Iterator<ASTNode> mdIt = mdList.iterator();
        
        while(mdIt.hasNext())
        {
        	MethodDeclaration md = (MethodDeclaration) mdIt.next();
        	List <ASTNode> incList = resource.getTypedNodeList(md, ASTNode.ASSIGNMENT, false);
        	Iterator<ASTNode> incIt = incList.iterator();
        	
        	while( incIt.hasNext() )
        	{
        		Assignment assignment = (Assignment) incIt.next();
        		ASTNode value;
	        	Expression pName = null;
	        	String op = null;
	        	
	        	Expression varName = ASTHelper.removeParenthesis( assignment.getLeftHandSide() );
	            value = ASTHelper.removeParenthesis( assignment.getRightHandSide() );
        		
	        	if(value != null)
	        	{
	        		int valueType = value.getNodeType();   
	        		
	        		// Other right sides, such as x = x + 1, leave op null and are not reported,
	        		// while a prefix such as -x gives an op that fails the check below.
	        		if(valueType == ASTNode.PREFIX_EXPRESSION)
	        		{
	        			pName = ((PrefixExpression)value).getOperand();
	        			op = ((PrefixExpression)value).getOperator().toString();
	        		}
	        		else if(value!= null && valueType == ASTNode.POSTFIX_EXPRESSION)
	        		{
	        			pName = ((PostfixExpression)value).getOperand();
	        			op = ((PostfixExpression)value).getOperator().toString();
	        		}
	        	}        	
	        	if(value != null && op!= null && (INC.equals(op) || DEC.equals(op)))
	        	{        		        	
	        		// Example: this.count = count++ with count a field gives the field's binding
	        		// on both sides and is reported, while y = x++ gives two different bindings
	        		// and is not.
	        		if(isSimilar(getBinding(pName), getBinding(varName)))
	        		{
	        			resource.generateResultsForASTNode(this,historyID, assignment );	        			
	        		}
	        	}        		        			
        	}
        	
        }
		
	}
	/**
	 * False unless both bindings exist and are equal, so an unresolved side never matches.
	 */
	private boolean isSimilar(IBinding b1, IBinding b2)
    {
		boolean retValue = false;
		if(b1 != null && b2 != null)
		{
			 retValue = (b1.equals(b2));
		}
       return retValue;
    }
	/**
	 * Names resolve directly and a field access through its name, so this.x and x can match. Any
	 * other operand, such as an array element, gives null.
	 */
	private IBinding getBinding(Expression operand)
	{
		IBinding b=null;
    	 if(operand!= null)
    	 {
    		 int operandType = operand.getNodeType();
    		 if(operandType == ASTNode.SIMPLE_NAME || operandType == ASTNode.QUALIFIED_NAME)
    		     b = ((Name)operand).resolveBinding();
    		 else if(operandType == ASTNode.FIELD_ACCESS)
    			 b = ((FieldAccess)operand).getName().resolveBinding();
    	 }
    	 return b;
	}
}

package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.OperatorRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;

/**
 * The &quot;RuleAvoidComparingFloatPoints&quot; checks for using '==' or '!=' operator while 
 * comparing two float or double points. Due to the imprecise computational nature of 
 * using floating point numbers, two apparently identical values rarely compare 
 * as being equal. 
 * 
 */
public class RuleAvoidComparingFloatPoints extends AbstractAnalysisRule {
	
	//The two comparison operators we check for
	private static final String[] COMPAREOPERATORS = { "==" , //$NON-NLS-1$
			"!=" //$NON-NLS-1$
		}; 

	//String constants for Doubles and Floats
	private static final String DOUBLE = "double"; //$NON-NLS-1$
	private static final String FLOAT = "float"; //$NON-NLS-1$
	
	//Filters to use
	private static final IRuleFilter[] OPFILTER = { new OperatorRuleFilter( COMPAREOPERATORS, true ) };

	/**
	 * Reports == and != when at least one operand is float or double. For example, d == 0 is
	 * reported because its left side is double.
	 */
	public void analyze( AnalysisHistory history ) {

		//Get AnalysisProvider and retrieve CodeReviewResource
		String historyId = history.getHistoryId(); 
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty( historyId, "codereview.java.resource" ); //$NON-NLS-1$

		//get a list of ASTNodes and place them into a list. 
		List<ASTNode> listOfInfixExpressions = resource.getTypedNodeList( resource.getResourceCompUnit(), ASTNode.INFIX_EXPRESSION );

		//Filter out InfixExpressions that are deemed as 'not-valid'
		ASTHelper.satisfy( listOfInfixExpressions, OPFILTER );
		
		for( Iterator<ASTNode> it = listOfInfixExpressions.iterator(); it.hasNext(); ) {

			InfixExpression ie = (InfixExpression)it.next();
			ITypeBinding leftBinding = ie.getLeftOperand().resolveTypeBinding();
			ITypeBinding rightBinding = ie.getRightOperand().resolveTypeBinding();
	
			// An operand whose type cannot be resolved leaves the whole expression unreported
			// rather than guessed.
			if ( ( leftBinding == null ) || ( rightBinding == null ) ) {
				continue;
			}
			
			
			// getName gives the simple type name, so boxed Double and Float operands do not match
			// these lowercase names. A comparison of two Double values is not reported.
			String leftHandSideTypeName = leftBinding.getName();
			String rightHandSideTypeName = rightBinding.getName();
			
			if ( FLOAT.equals( leftHandSideTypeName ) || DOUBLE.equals( leftHandSideTypeName ) || 
					FLOAT.equals( rightHandSideTypeName ) || DOUBLE.equals( rightHandSideTypeName )) {

				//problem in the code 
				resource.generateResultsForASTNode( this, historyId, ie );
			}
		}		
	}
}

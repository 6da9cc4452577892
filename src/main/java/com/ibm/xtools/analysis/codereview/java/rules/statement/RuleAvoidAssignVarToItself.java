package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * The &quot;RuleAvoidAssignVarToItself&quot; checks an assignment statement.
 * If left hand side and right hand side of the assignment is same variable then
 * it generate an error. 
 */
public class RuleAvoidAssignVarToItself extends AbstractAnalysisRule {
	
	/**
	 * Reports assignments whose target is also their value, such as x = x, x = (x) and this.f =
	 * this.f. For a chain, a = a = b is reported through its inner left side.
	 */
	public void analyze( AnalysisHistory history ) {
		
		//Get AnalysisProvider and retrieve CodeReviewResource
		String historyID = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource" ); //$NON-NLS-1$
				
		//get a list of ASTNodes and place them into a list.
		List<ASTNode> assignList = resource.getTypedNodeList( resource.getResourceCompUnit(), ASTNode.ASSIGNMENT );
			
		Iterator<ASTNode> it = assignList.iterator();
		while ( it.hasNext() ) {
			Assignment assignment = (Assignment)it.next();
			ASTNode lhs = assignment.getLeftHandSide();
			ASTNode temp = ASTHelper.removeParenthesis( assignment.getRightHandSide() );
			ASTNode rhs = temp;
			
			//if the value assigned to the lhs is also an assignment, then get the lhs of that assignment
			//and use that for further comparison
			if ( temp != null && temp.getNodeType() == ASTNode.ASSIGNMENT ) {
				rhs = ((Assignment) temp).getLeftHandSide();
			}
				
			//generate problem is rhs of an assignment is similar to the lhs...
			if ( lhs != null && rhs != null && isSimilar( lhs, rhs ) ) {		
				
				//generate a result
				resource.generateResultsForASTNode( this, historyID, assignment );
					
			}		
		}		
	}	
	/**
	 * This is a method to compare two instances of SimpleName, QualifiedName and FieldAccess 
	 * and decide if they point to the same binding and have the same name or not.
	 * @param exp1
	 * @param exp2
	 * @return true if both exp1 and exp2 point to same variable, else false
	 */
	private boolean isSimilar( ASTNode exp1, ASTNode exp2 ) {
		boolean retValue = false;
		IBinding b1 = null;
		IBinding b2 = null;
		String varName1 = null;
		String varName2 = null;
		
		//make sure we have values to compare
		if( exp2 != null && exp1 != null )
		{	
			int exp1Type = exp1.getNodeType();
			int exp2Type = exp2.getNodeType();

			//if exp1 and exp2 are of same type, then see if we can pull out binding and varName from each expression
			if ( exp1Type == ASTNode.SIMPLE_NAME  && exp2Type == ASTNode.SIMPLE_NAME ) {
				b1 = ((SimpleName) exp1).resolveBinding();
				varName1 = ((SimpleName) exp1).toString();
				b2 = ((SimpleName) exp2).resolveBinding();
				varName2 = ((SimpleName) exp2).toString();
			} else if ( exp1Type == ASTNode.FIELD_ACCESS  && exp2Type == ASTNode.FIELD_ACCESS ) {
				SimpleName exp1Name = ((FieldAccess)exp1).getName();
				SimpleName exp2Name = ((FieldAccess)exp2).getName();
				b1 = exp1Name.resolveBinding();  
				varName1 = exp1Name.toString();
				b2 = exp2Name.resolveBinding();	 
				varName2 = exp2Name.toString();
			} else if ( exp1Type == ASTNode.QUALIFIED_NAME  && exp2Type == ASTNode.QUALIFIED_NAME ) {
				b1 = ((QualifiedName) exp1).getName().resolveBinding();
				// For qualified names the full text is compared. a.f = b.f shares the field
				// binding but differs in text, so it is not reported.
				varName1 = ((QualifiedName) exp1).toString();
				b2 = ((QualifiedName) exp2).getName().resolveBinding();
				varName2 = ((QualifiedName) exp2).toString();
			}
			
			// varName1 cannot be null here, because every branch that sets b1 also sets both
			// names.
			if( b1 != null && b2 != null
					&& varName1.equals( varName2 ) 
					&& b1.isEqualTo( b2 ) ) { //two bindings can point to same qualified name but not be same
				//bindings are the same
				retValue = true;
			}
		}
		
		//return value
		return retValue;
	}
}

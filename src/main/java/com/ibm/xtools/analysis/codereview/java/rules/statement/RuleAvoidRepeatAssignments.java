/*
 * Reports plain assignments that repeat, as the same source text, the value a variable got from
 * its declaration or from an earlier assignment. For each method kept by MDFILTER, a first pass
 * pairs each initialized declaration fragment with assignments to the same variable. A second pass
 * pairs each assignment with those after it. A pair is reported when both targets bind alike, both
 * use a plain =, the right sides match as text, and checkReassginment finds no write between them
 * to a name the value reads. The first mismatching assignment to the variable ends that search.
 */
package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * The <code>RuleAvoidRepeatAssignments</code> rule checks for cases where variables are 
 * re-assigned its initial value or the same value.
 *
 */
public class RuleAvoidRepeatAssignments extends AbstractAnalysisRule
{	
	/*
	 * A filter on the modifiers of the method declarations to analyze.
	 */
	private static final IRuleFilter MDFILTER =
	   new ModifierRuleFilter( 11, false);
	
	public void analyze(AnalysisHistory history) {
		// Retrieve the resource object for analysis.
		String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource");
        
        List <ASTNode> mdList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
        ASTHelper.satisfy(mdList, MDFILTER); 
        
        Iterator<ASTNode> mdIt = mdList.iterator();
        // An assignment is found again from each equal one before it, and from each method
        // whose search enters its nested class.
        Set<ASTNode> reported = new HashSet<ASTNode>();
        
        while(mdIt.hasNext())
        {
        	MethodDeclaration md = (MethodDeclaration) mdIt.next();
        	
        	// The second pass empties assignList, so the first pass must run before it.
        	List <ASTNode> assignList = resource.getTypedNodeList(md, ASTNode.ASSIGNMENT);
        	int[] types = {ASTNode.ASSIGNMENT, ASTNode.VARIABLE_DECLARATION_FRAGMENT, ASTNode.POSTFIX_EXPRESSION, ASTNode.PREFIX_EXPRESSION};
        	// Assignments, declarations and increments share one list, so their positions can be
        	// compared with each other in checkReassginment.
        	List <ASTNode> allList = resource.getTypedNodeList(md, types);
        	List <ASTNode> vdfList = resource.getTypedNodeList(md, ASTNode.VARIABLE_DECLARATION_FRAGMENT);
        	        	
        	Iterator<ASTNode> vdfIt = vdfList.iterator();
        	while( vdfIt.hasNext() )
        	{
        		VariableDeclarationFragment vdf = (VariableDeclarationFragment) vdfIt.next();
        		Expression vdfInit = vdf.getInitializer();
        		
        		if(vdfInit != null)
        		{
		            boolean reassigned = false;
		            Expression vdfName = vdf.getName();
		            Iterator <ASTNode> aIt = assignList.iterator();
		            // Assignments are taken in list order and the search stops at the first one to
		            // the same variable that does not repeat the initializer. Example: int x = 0;
		            // x = 0; reports x = 0, while int x = 0; x = 1; x = 0; stops at x = 1 and
		            // reports nothing.
		            while(aIt.hasNext() && !reassigned)		            
		            {
		            	Assignment assignment = (Assignment)aIt.next();
		            	if(isSimilar(getBinding(assignment.getLeftHandSide()), getBinding(vdfName)))
		            	{
		            		// The values are compared as trimmed source text, so 0 and 0L count as
		            		// different. A compound assignment such as x += 1 changes the value.
		            		if(assignment.getOperator() == Assignment.Operator.ASSIGN && assignment.getRightHandSide().toString().trim().equals(vdfInit.toString().trim()) && checkReassginment(assignment, vdf, allList, resource))
		            		{
		            			if(reported.add(assignment))
		            			resource.generateResultsForASTNode(this,historyID, assignment );
		            		}	
		            		else
		            			reassigned = true;
		            	}
		            }
        		}
        	}
			Iterator <ASTNode> aIt = assignList.iterator();
            while(aIt.hasNext())		            
            {
				Assignment assignment = (Assignment)aIt.next();
				Expression aInit = assignment.getRightHandSide();
				
				if(aInit != null)
				{
					Expression aName = assignment.getLeftHandSide();
					boolean reassigned = false;
					// Each earlier assignment was dropped in its own turn, so dropping this one
					// leaves a2It with only the assignments after it in the list.
					aIt.remove();
					Iterator <ASTNode> a2It = assignList.iterator();
					while(a2It.hasNext() && !reassigned)
					{
						Assignment assignment2 = (Assignment)a2It.next();					
						if(isSimilar(getBinding(assignment2.getLeftHandSide()), getBinding(aName)))
						{
							// Both must be plain =, so when the first is compound, such as x += 1,
							// the next assignment to x ends the search unreported. Example: x = a;
							// a = 1; x = a; is not reported, because a is written between them.
							if(assignment.getOperator() == Assignment.Operator.ASSIGN && assignment2.getOperator() == Assignment.Operator.ASSIGN && assignment2.getRightHandSide().toString().trim().equals(aInit.toString().trim()) && checkReassginment(assignment2, assignment, allList, resource))
							{
								if(reported.add(assignment2))
								resource.generateResultsForASTNode(this,historyID, assignment2 );
							}
							else
								reassigned = true;
						}
					}				
				}
            }							
        }
        
	}
	
	/**
	 * Null on either side means no match.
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
	 * Names resolve directly and field accesses through their name, so this.x = 0 and x = 0 target
	 * the same field binding. Anything else gives null.
	 */
	private IBinding getBinding(Expression exp)
	{
		IBinding b=null;
    	 if(exp != null)
    	 {
    		 int type = exp.getNodeType();
    		 if(type == ASTNode.SIMPLE_NAME || type == ASTNode.QUALIFIED_NAME)
    		     b = ((Name)exp).resolveBinding();
    		 else if(type == ASTNode.FIELD_ACCESS)
    			 b = ((FieldAccess)exp).getName().resolveBinding();
    	 }
    	 return b;
	}
	/**
	 * Returns true only when the two nodes share a grandparent and no entry of list strictly
	 * between node and assignment writes a simple name read on assignment's right side. The
	 * grandparent is the enclosing block when each node is a statement. Writes are assignment
	 * targets, declared names, postfix operands and prefix ++ or -- operands.
	 */
	@SuppressWarnings("unchecked")
	private boolean checkReassginment(Assignment assignment, ASTNode node, List<ASTNode> list, CodeReviewResource resource)
	{
		boolean retValue = true;
		ASTNode aParent = assignment, nodeParent = node, temp;
		int type, index, aIndex, nodeIndex;
		List<ASTNode> snList;
		Expression exp = null;
		if(assignment != null && node != null)
		{
			aParent = assignment.getParent().getParent();
			nodeParent = node.getParent().getParent();
			// Different grandparents, such as one store inside an if block and the other outside
			// it, return false, which also ends the caller's search.
			if(nodeParent.equals(aParent))
			{
				aIndex = list.indexOf(assignment);
				nodeIndex = list.indexOf(node);
				
				snList = resource.getTypedNodeList(assignment.getRightHandSide(), ASTNode.SIMPLE_NAME, true, true, false); 
				Iterator<ASTNode> it = snList.iterator();
				while(it.hasNext() && retValue)
				{
					SimpleName sn = (SimpleName)it.next();
					Iterator <ASTNode> listIt = list.iterator();
					while(listIt.hasNext() && retValue)
					{
						temp = listIt.next();
						type = temp.getNodeType();
						if(type == ASTNode.ASSIGNMENT)
						{
							exp = ((Assignment)temp).getLeftHandSide();
						}
						else if(type == ASTNode.VARIABLE_DECLARATION_FRAGMENT)
						{
							exp = ((VariableDeclarationFragment)temp).getName();
						}
						else if(type == ASTNode.POSTFIX_EXPRESSION)
						{
							exp = ((PostfixExpression)temp).getOperand();
						}
						else if(type == ASTNode.PREFIX_EXPRESSION)
						{
							PrefixExpression.Operator op = ((PrefixExpression)temp).getOperator();
							// Other prefix operators such as - or ! only read their operand, so
							// exp becomes null and nothing matches.
							exp = (op == PrefixExpression.Operator.INCREMENT || op == PrefixExpression.Operator.DECREMENT) ? ((PrefixExpression)temp).getOperand() : null;
						}
						
						if(isSimilar(getBinding(exp), getBinding(sn)))
						{
							index = list.indexOf(temp);
							// When assignment comes before node in list, no index fits this range
							// and the result stays true.
							if(index < aIndex && index > nodeIndex)
								retValue = false;
						}
					}
				}
			}			
			else
				retValue = false;
			
		}	
		return retValue;
	}

}

/*
 * Reports stores to block-local variables whose variable is not named again later in the same
 * block. Each method kept by MDFILTER is scanned block by block. The assignments, postfix
 * expressions, declaration fragments and simple names of a block come in one list. Each store
 * outside any loop is checked against the entries after it for a simple name with the same
 * binding. A store with no such name is reported once, with notInLoop giving the loop test and
 * getBinding the name lookup.
 */
package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PostfixExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleAvoidDeadStore extends AbstractAnalysisRule
{
	
	/* contains Assignment, PostFixExpression, VariableDeclarationFragment, SimpleName.*/
	private static final int[] TYPES = {	
        ASTNode.ASSIGNMENT,
        ASTNode.POSTFIX_EXPRESSION,
		ASTNode.VARIABLE_DECLARATION_FRAGMENT,
		ASTNode.SIMPLE_NAME
    };
	
	/**
     * Filter for the method declarations to analyze.
     */
    private static final IRuleFilter MDFILTER =
      new  ConstructorRuleFilter(false);
	
	/*
	 * @see IAnalysisRule#analyze(AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) 
	{
		String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource");
        
        List<ASTNode> mdList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
        ASTHelper.satisfy(mdList, MDFILTER);
        Iterator<ASTNode> mdIt = mdList.iterator();
        // A store in a nested type whose name an outer local shares is checked in both methods.
        Set<ASTNode> reported = new HashSet<ASTNode>();
        while(mdIt.hasNext())
        {
        	MethodDeclaration md = (MethodDeclaration) mdIt.next();
        	List<ASTNode> blockList = resource.getTypedNodeList(md, ASTNode.BLOCK, false);
        	Iterator<ASTNode> blockIt = blockList.iterator();
        	while(blockIt.hasNext())
        	{
        		Block block = (Block) blockIt.next();
        		List<ASTNode> list = resource.getTypedNodeList(block, TYPES);
        		ASTNode node = null;
        		ASTNode laterNode = null;
        		Expression var = null;
       		    Expression init = null;
       		    
        		// Holds names of variables declared directly in this block, added as their
        		// fragments are met. A store is checked only once its variable's fragment has come
        		// before it or is the store itself. Names are compared as strings, not bindings.
        		List<String> variableNames = new ArrayList<String>(10);
        		
        		Iterator<ASTNode> nodeIt = list.iterator();
        		while(nodeIt.hasNext())
        		{
        			node = nodeIt.next();
        			int nodeType = node.getNodeType();
        			var = null;
        			init = null;            			
        			// This position is where the slice of later entries starts below.
        			int indexPos= list.indexOf(node);
        			if(nodeType == ASTNode.ASSIGNMENT)
        			{        				
        				init   = ASTHelper.removeParenthesis(((Assignment) node).getRightHandSide());
        				var = ASTHelper.removeParenthesis(((Assignment) node).getLeftHandSide());
        			}
        			else if(nodeType == ASTNode.POSTFIX_EXPRESSION)
        			{
        				var = ASTHelper.removeParenthesis(((PostfixExpression)node).getOperand());
        				// The operand is both target and value, so init is non-null and x++ passes
        				// the null check below.
        				init = var;
        			}
        			else if(nodeType == ASTNode.VARIABLE_DECLARATION_FRAGMENT)
        			{
        				/* Only declarations in that block and not in the sub-block*/
        				VariableDeclarationFragment vdf = (VariableDeclarationFragment)node;
        				// A fragment's parent is its declaration statement, whose parent is this
        				// block only for a direct declaration, so fragments in inner blocks are
        				// not collected here.
        				if(vdf.getParent().getParent().equals(block))
        				{
        					// A declaration without an initializer gives a null init and is
        					// skipped below.
        					init   = ASTHelper.removeParenthesis(vdf.getInitializer());
        					var = ASTHelper.removeParenthesis(vdf.getName());
        					
        					//Consider only variables declared in that method
        					IBinding tempBinding = getBinding(var);
        					if(tempBinding !=null)
        						variableNames.add(tempBinding.getName());
        				}
        			}
        			
					// A fragment outside this block leaves both values null and is skipped here.
					if(init != null && var != null)
					{
						// Stores inside a loop are skipped, as a later iteration may read the
						// value.
						if(notInLoop(node, md))
						{
		        			
		        			IBinding varBind = getBinding(var);
		        			// A target that is not a simple or qualified name gets no binding and
		        			// is never checked.
		        			if(varBind != null && variableNames.contains(varBind.getName()))
		        			{
		        				// Works on a copy of the entries after this store, so the removals
		        				// below leave list intact for later iterations.
		        				List<ASTNode> subList = new ArrayList<ASTNode>(list.subList(indexPos+1,list.size()));
		        				// Drops the store's own target name so it is not taken as a later
		        				// use.
		        				subList.remove(var);
		        				 /* Do not consider right side of the assignment expressions, if any */
	        				    List<ASTNode> initSnList = resource.getTypedNodeList(init, ASTNode.SIMPLE_NAME);
	        				    subList.removeAll(initSnList);
	        				   
		        				Iterator<ASTNode> subListIt = subList.iterator();
		        				boolean found = false;
		        				while(subListIt.hasNext() && !found)
		        				{
		        					laterNode = subListIt.next();
		        					// Any later simple name bound to the same variable counts as a
		        					// use, whether a read or another write, and bindings are
		        					// compared by reference. Example: in { int x = 1; x = 2; } the
		        					// fragment sees the x of x = 2 and is kept, while x = 2 finds
		        					// nothing after it and is reported.
		        					found = laterNode.getNodeType() == ASTNode.SIMPLE_NAME && varBind == getBinding(laterNode);		        								        					
		        				}
		        				// reported.add runs only when nothing was found, and it returns
		        				// false for a node already reported from another method.
		        				if(!found && reported.add(node))
		        				{			        				    
		        					resource.generateResultsForASTNode(this,historyID, node);
		        				}
		        			}
						}
					}
        		}
        	}
        	
        }
		
	}
	
	/**
	 * Only simple and qualified names resolve, and null input or any other node kind gives null.
	 */
	private IBinding getBinding(ASTNode exp)
    {
        IBinding b=null;
        if(exp != null)
        {
	        int type = exp.getNodeType();
	        
	        if(type == ASTNode.SIMPLE_NAME || type == ASTNode.QUALIFIED_NAME)
	            b = ((Name)exp).resolveBinding();
        }
        return b;
    }

	/**
	 * Walks the parents from node up to md, or to the root when md is not an ancestor. It returns
	 * false on the first for, enhanced for, do or while statement. A null node counts as not in a
	 * loop.
	 */
	private boolean notInLoop(ASTNode node, MethodDeclaration md)
	{
		boolean retVal = true;
		if(node !=null)
		{
			ASTNode parent = node.getParent();
			while(parent != null && retVal && parent != md)
			{
				int type = parent.getNodeType();
				if(type == ASTNode.FOR_STATEMENT || type == ASTNode.ENHANCED_FOR_STATEMENT || type == ASTNode.DO_STATEMENT || type == ASTNode.WHILE_STATEMENT)
					retVal = false;
				parent = parent.getParent();
			}
		}
		return retVal;
	}
	
}

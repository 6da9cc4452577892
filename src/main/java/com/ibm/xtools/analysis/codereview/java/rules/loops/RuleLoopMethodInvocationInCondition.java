/*
 * Reports method calls in the condition of for, while and do loops, except calls to methods
 * declared by a class that ASTHelper.instanceOf matches to java.util.Iterator, so it.hasNext()
 * passes. analyze collects the three loop kinds from the compilation unit and hands each list to
 * checkMethodInvocation with one shared reported set. Enhanced for loops have no condition and are
 * not checked.
 */
package com.ibm.xtools.analysis.codereview.java.rules.loops;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.WhileStatement;

public class RuleLoopMethodInvocationInCondition extends AbstractAnalysisRule
{
    private static final String ITERATOR = "java.util.Iterator"; //$NON-NLS-1$
    

	public void analyze(AnalysisHistory history)
	{
		String historyID = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource"); //$NON-NLS-1$
		CompilationUnit cu = resource.getResourceCompUnit();
		// A loop condition inside a lambda or anonymous class in another loop's condition is
		// searched by both loops; reported keeps each call to one result.
		Set<ASTNode> reported = new HashSet<ASTNode>();
		List<ASTNode> forList = resource.getTypedNodeList(cu, ASTNode.FOR_STATEMENT);
		checkMethodInvocation(forList, resource, historyID, reported);
		List<ASTNode> whileList = resource.getTypedNodeList(cu, ASTNode.WHILE_STATEMENT);
		checkMethodInvocation(whileList, resource, historyID, reported);
		List<ASTNode> doList = resource.getTypedNodeList(cu, ASTNode.DO_STATEMENT);
		checkMethodInvocation(doList, resource, historyID, reported);
	}
	
	/**
	 * Reads the loop condition by node kind and tests the condition itself and then every call
	 * inside it; nodes of any other kind get no condition and are passed over.
	 */
	private void checkMethodInvocation(List<ASTNode> nodes, CodeReviewResource resource, String historyID, Set<ASTNode> reported)
	{
		Iterator<ASTNode> iterator = nodes.iterator();
		while(iterator.hasNext())
		{
			ASTNode node = iterator.next();
			int nodeType = node.getNodeType();
			Expression loopExp = null;
			
			if(nodeType == ASTNode.FOR_STATEMENT)
			{
				loopExp = ((ForStatement) node).getExpression();
			}
			else if(nodeType == ASTNode.WHILE_STATEMENT)
			{
				loopExp = ((WhileStatement) node).getExpression();
			}
			else if(nodeType == ASTNode.DO_STATEMENT)
			{
				loopExp = ((DoStatement) node).getExpression();
			}
			// A for loop with an empty condition, as in for(;;), returns null and is skipped.
			if(loopExp != null)
			{
				// First check if the expression itself is a method invocation
				if(loopExp.getNodeType() == ASTNode.METHOD_INVOCATION)
				{
					IMethodBinding binding = ((MethodInvocation) loopExp).resolveMethodBinding();
					if(binding != null)
					{
						// Only the declaring class is tested, not the receiver: in while
						// (it.next().isValid()) next() is skipped as an Iterator method and
						// isValid() is reported if its class is not an Iterator.
						if (!ASTHelper.instanceOf(binding.getDeclaringClass(), ITERATOR) && reported.add(loopExp))
							resource.generateResultsForASTNode(this, historyID, loopExp);
					}
				}
				// Next, check out each method invocation in the loop expression; loopExp itself,
				// when it is a call, is already in reported
				List<ASTNode> miList = resource.getTypedNodeList(loopExp, ASTNode.METHOD_INVOCATION);
				Iterator<ASTNode> invocationIterator = miList.iterator();
				while(invocationIterator.hasNext())
				{
					MethodInvocation mi = (MethodInvocation) invocationIterator.next();
					IMethodBinding binding = mi.resolveMethodBinding();
					// Calls whose binding cannot be resolved are never reported.
					if(binding != null)
					{
						if (!ASTHelper.instanceOf(binding.getDeclaringClass(), ITERATOR) && reported.add(mi))
							resource.generateResultsForASTNode(this, historyID, mi);
					}
				}
			}
		}
	}
}

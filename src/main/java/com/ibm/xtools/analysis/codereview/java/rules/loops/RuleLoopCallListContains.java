/*
 * Reports each call named contains, made inside a loop, whose receiver's resolved type
 * ASTHelper.instanceOf matches to java.util.List. analyze runs three passes over the compilation
 * unit: for and enhanced for loops together, then while loops, then do loops. Each pass collects
 * the method calls under a loop node, filters them by name, and reports the ones on a List
 * receiver. The reported set is shared by all passes, so a call inside loops of different kinds,
 * such as a while within a for, yields one result.
 */
package com.ibm.xtools.analysis.codereview.java.rules.loops;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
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
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.WhileStatement;

public class RuleLoopCallListContains extends AbstractAnalysisRule
{
	private static final String CONTAINS = "contains"; //$NON-NLS-1$
	private static final String LIST_CLASS = "java.util.List";  //$NON-NLS-1$
	/**
	 * Applied through ASTHelper.satisfy to the collected call list of every loop in all three
	 * passes.
	 */
	private static final IRuleFilter METHOD_NAME_FILTER = new MethodNameRuleFilter(CONTAINS, true);
	
	public void analyze(AnalysisHistory history)
	{
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		CompilationUnit cu = resource.getResourceCompUnit();
		List<ASTNode> loopNodes = resource.getTypedNodeList(cu, new int[]{ASTNode.FOR_STATEMENT,ASTNode.ENHANCED_FOR_STATEMENT});
		Iterator<ASTNode> loopIterator = loopNodes.iterator();
		// ASTNode equality is identity, so the set holds distinct call nodes, not calls with equal
		// text.
		Set<ASTNode> reported = new HashSet<ASTNode>();
		while(loopIterator.hasNext())
		{
			// Calls are looked up again for every enclosing loop, so a call inside nested loops is
			// found once per loop; reported keeps it to one result, across all three passes.
			List<ASTNode> listOfMethodInvocations = resource.getTypedNodeList(loopIterator.next(), ASTNode.METHOD_INVOCATION);
			ASTHelper.satisfy(listOfMethodInvocations, METHOD_NAME_FILTER);
			Iterator<ASTNode> invocationIterator = listOfMethodInvocations.iterator();
			while(invocationIterator.hasNext())
			{
				MethodInvocation mi = (MethodInvocation) invocationIterator.next();
				Expression exp = mi.getExpression();
				// A call with no explicit receiver, such as contains(x) written inside a List
				// subclass, has no expression and is skipped.
				if(exp != null)
				{
					ITypeBinding tb = exp.resolveTypeBinding();
					// Unresolved types are skipped, so code with binding errors reports nothing
					// here.
					if(tb != null)
					{
						if(ASTHelper.instanceOf(tb, LIST_CLASS) && reported.add(mi))
						{
							resource.generateResultsForASTNode(this, historyId, mi);
						}
					}
				}
			}
		}
		// Calls in a while loop that sits inside a for loop were already reported by the first
		// pass; reported.add returns false for them.
		List<ASTNode> whileList = resource.getTypedNodeList(cu, ASTNode.WHILE_STATEMENT);
		Iterator<ASTNode> whileIterator = whileList.iterator();
		while(whileIterator.hasNext())
		{
			WhileStatement whileStmt = (WhileStatement) whileIterator.next();
			List<ASTNode> listOfMethodInvocations = resource.getTypedNodeList(whileStmt, ASTNode.METHOD_INVOCATION);
			ASTHelper.satisfy(listOfMethodInvocations, METHOD_NAME_FILTER);
			Iterator<ASTNode> invocationIterator = listOfMethodInvocations.iterator();
			while(invocationIterator.hasNext())
			{
				MethodInvocation mi = (MethodInvocation) invocationIterator.next();
				Expression exp = mi.getExpression();
				if(exp != null)
				{
					ITypeBinding tb = exp.resolveTypeBinding();
					if(tb != null)
					{
						if(ASTHelper.instanceOf(tb, LIST_CLASS) && reported.add(mi))
						{
							resource.generateResultsForASTNode(this, historyId, mi);
						}
					}
				}
			}
		}
		// Do loops are handled the same way as while loops, with the same receiver and binding
		// checks.
		List<ASTNode> doWhileList = resource.getTypedNodeList(cu, ASTNode.DO_STATEMENT);
		Iterator<ASTNode> doWhileIterator = doWhileList.iterator();
		while(doWhileIterator.hasNext())
		{
			DoStatement doStmt = (DoStatement) doWhileIterator.next();
			List<ASTNode> listOfMethodInvocations = resource.getTypedNodeList(doStmt, ASTNode.METHOD_INVOCATION);
			ASTHelper.satisfy(listOfMethodInvocations, METHOD_NAME_FILTER);
			Iterator<ASTNode> doInvocationIterator = listOfMethodInvocations.iterator();
			while(doInvocationIterator.hasNext())
			{
				MethodInvocation mi = (MethodInvocation) doInvocationIterator.next();
				Expression exp = mi.getExpression();
				if(exp != null)
				{
					ITypeBinding tb = exp.resolveTypeBinding();
					if(tb != null)
					{
						if(ASTHelper.instanceOf(tb, LIST_CLASS) && reported.add(mi))
						{
							resource.generateResultsForASTNode(this, historyId, mi);
						}
					}
				}
			}
		}
	}
}

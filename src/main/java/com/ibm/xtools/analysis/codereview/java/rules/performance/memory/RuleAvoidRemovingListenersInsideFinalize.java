/*
 * Reports calls whose method name starts with remove and ends with Listener, for example
 * removeActionListener, when they appear inside a method named finalize. Method declarations are
 * narrowed to finalize by MDFILTER. The invocations of each remaining declaration are then
 * scanned, and a set shared across all declarations keeps any call from being reported twice.
 */
package com.ibm.xtools.analysis.codereview.java.rules.performance.memory;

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
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class RuleAvoidRemovingListenersInsideFinalize extends AbstractAnalysisRule
{
	private static final String FINALIZE = "finalize"; //$NON-NLS-1$
	private static final String REMOVE = "remove"; //$NON-NLS-1$
	private static final String LISTENER = "Listener"; //$NON-NLS-1$
	/**
	 * The filter is built from the name alone; nothing here checks parameters, return type or the
	 * enclosing class.
	 */
	private static final IRuleFilter MDFILTER = new MethodNameRuleFilter(FINALIZE, true);
	
	public void analyze(AnalysisHistory history) 
	{
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		
		List<ASTNode> listOfMethods = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
		ASTHelper.satisfy(listOfMethods, MDFILTER);
		// A finalize nested in another finalize lists the same calls again; each is reported once.
		Set<ASTNode> reported = new HashSet<ASTNode>();
		
		Iterator<ASTNode> it = listOfMethods.iterator();
		while (it.hasNext())
		{
			MethodDeclaration md = (MethodDeclaration) it.next();
			List<ASTNode> listOfMethodInvocations = resource.getTypedNodeList(md, ASTNode.METHOD_INVOCATION);
			
			Iterator<ASTNode> it1 = listOfMethodInvocations.iterator();
			while (it1.hasNext())
			{
				MethodInvocation mi = (MethodInvocation) it1.next();
				// The match is case-sensitive on the identifier only. removeListener matches, but
				// RemoveListener and removeListeners do not.
				String methodName = mi.getName().getIdentifier();
				// reported.add comes last, so only calls whose names already match enter the set;
				// it returns false for a call seen before, which suppresses the duplicate.
				if (methodName.startsWith(REMOVE) && methodName.endsWith(LISTENER) && reported.add(mi))
				{
					resource.generateResultsForASTNode(this, historyId, mi);
				}
			}
		}
    }
}

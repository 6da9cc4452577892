/*
 * Reports each new expression whose created type is java.lang.Number or a subclass, as
 * ASTHelper.instanceOf decides, for example new Integer(5). Every class instance creation of the
 * compilation unit is collected. Those not matching are removed from the list, and what remains is
 * reported in one call.
 */
package com.ibm.xtools.analysis.codereview.java.rules.performance.memory;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.ITypeBinding;

public class RuleAvoidNewNumber extends AbstractAnalysisRule
{
	private static final String NUMBER_CLASS = "java.lang.Number"; //$NON-NLS-1$
	
	public void analyze(AnalysisHistory history)
	{
		String historyId = history.getHistoryId();
     	CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.CLASS_INSTANCE_CREATION);
		
		//find each instance where a Number is created
		Iterator<ASTNode> it = list.iterator();
		while (it.hasNext())
		{
			ClassInstanceCreation cic = (ClassInstanceCreation) it.next();
			// An unresolved type gives a null binding, and such creations are removed rather than
			// reported.
			ITypeBinding tb = cic.resolveTypeBinding();
			
			//report if this is a Number object
			if ((tb != null) && (ASTHelper.instanceOf(tb, NUMBER_CLASS)))
			{
				continue;
			}
			
			// Removal goes through the iterator so the loop stays valid; the list itself becomes
			// the set of results.
			it.remove();
		}
		
		resource.generateResultsForASTNodes(this, historyId, list);	
	}
}

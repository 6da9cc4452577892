/*
 * Reports each declared variable whose resolved type is java.util.Enumeration, raw or
 * parameterized, by walking every variable declaration fragment in the compilation unit.
 */
package com.ibm.xtools.analysis.codereview.java.rules.loops;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleAvoidUsingEnumeration extends AbstractAnalysisRule
{
	private static final String ENUM = "java.util.Enumeration"; //$NON-NLS-1$

	public void analyze(AnalysisHistory history)
	{
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		// Fragments cover fields, local variable declarations and for-loop initializers; method
		// and catch parameters are SingleVariableDeclaration nodes and are not checked.
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.VARIABLE_DECLARATION_FRAGMENT);
		Iterator<ASTNode> i = list.iterator();
		while(i.hasNext())
		{
			VariableDeclarationFragment n = (VariableDeclarationFragment) i.next();
			ITypeBinding b = n.getName().resolveTypeBinding();
			if(b != null)
			{
				// The erasure's name is matched, so Enumeration<T> counts too; subtypes are not
				// reported. Unresolved bindings are skipped.
				if(ENUM.equals(b.getErasure().getQualifiedName()))
				{
					// The result is placed on the whole fragment, name and initializer.
					resource.generateResultsForASTNode(this, historyId, n);
				}
			}
		}
	}
}

/*
 * Flags casts whose target type is already a supertype of the operand's type, or a primitive cast
 * to the operand's own primitive type. Every cast in the compilation unit is checked on its own,
 * with no grouping by method and no duplicate tracking, and each match is reported at the cast
 * node.
 */
package com.ibm.xtools.analysis.codereview.java.rules.casting;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.xtools.analysis.codereview.java.rules.util.ParentTypeUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 * # Avoid unneccessary upcasting # Category : J2SE : Dynamic usage # Problem
 * Description : Casting an object to one of its superclass types and then
 * assigning or using that object is obsolete.
 */
public class RuleAvoidUnecessaryUpcasting extends AbstractAnalysisRule {
	@SuppressWarnings("unchecked")
	public void analyze(AnalysisHistory history) {
		// Get the analysis property.
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		List<ASTNode> list = resource.getTypedNodeList(resource
				.getResourceCompUnit(), ASTNode.CAST_EXPRESSION);
		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			CastExpression cs = (CastExpression) it.next();
			ITypeBinding castFromTypeBinding = cs.getExpression()
					.resolveTypeBinding();
			ITypeBinding castToTypeBinding = cs.getType().resolveBinding();
			if (castFromTypeBinding == null || castToTypeBinding == null) {
				continue;
			}
			// Erasure drops type arguments, so (List<String>) x is compared against
			// java.util.List.
			String parentName = castToTypeBinding.getErasure().getQualifiedName();
			if (ParentTypeUtil.isChildOfType(castFromTypeBinding, parentName)
					|| ParentTypeUtil.isChildOfInterface(castFromTypeBinding,
							parentName)) {
				resource.generateResultsForASTNode(this, historyId, cs);
			} else if (castFromTypeBinding.isPrimitive()
					|| castToTypeBinding.isPrimitive()) {
				// For primitives only an identical name counts: (int) i with i an int is flagged,
				// while (long) i compares int against long and is not.
				if (castFromTypeBinding.getQualifiedName().equals(parentName)) {
					resource.generateResultsForASTNode(this, historyId, cs);
				}
			}
		}

	}

}

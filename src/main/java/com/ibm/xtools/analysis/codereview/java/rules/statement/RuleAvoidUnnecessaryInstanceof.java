/*
 * Flags instanceof tests that the left operand's static type already settles. Each instanceof
 * expression in the compilation unit has both operand types resolved, and the expression is
 * reported when ParentTypeUtil.isChildOfType accepts the left type against the right type's
 * qualified name.
 */
package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.xtools.analysis.codereview.java.rules.util.ParentTypeUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InstanceofExpression;

public class RuleAvoidUnnecessaryInstanceof  extends AbstractAnalysisRule  {

	/**
	 * constructor
	 */
	public RuleAvoidUnnecessaryInstanceof() {
		// not implemented
	}

	@Override
	public void analyze(AnalysisHistory history) {

		// Get the history Id.
		String historyId = history.getHistoryId();

		// Get the history Resource
		CodeReviewResource resource = (CodeReviewResource) getProvider()
			.getProperty(historyId, "codereview.java.resource");

		// retrieve list of all instance of expressions in the code
		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.INSTANCEOF_EXPRESSION);

		Iterator<ASTNode> it = list.iterator();

		while (it.hasNext()) {
			InstanceofExpression ioe = (InstanceofExpression) it.next();

			// The left side is an expression, so its static type comes from resolveTypeBinding.
			ITypeBinding leftOp = ioe.getLeftOperand().resolveTypeBinding();

			// The right side is a Type node, so resolveBinding gives its type directly.
			ITypeBinding rightOp = ioe.getRightOperand().resolveBinding();
			// Either binding is null when the type cannot be resolved, and such expressions are
			// skipped rather than dereferenced.
			if (leftOp != null && rightOp != null) {
				// The right type is matched by qualified name string, not by binding identity.
				if (ParentTypeUtil.isChildOfType(leftOp, rightOp.getQualifiedName())) {
					resource.generateResultsForASTNode(this, historyId, ioe);
				}
			}
		}
	}

}

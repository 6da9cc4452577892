/*
 * Flags each reference cast whose operand is not already tested with instanceof in an enclosing if
 * statement of the same method. analyze walks every method declaration of the compilation unit and
 * collects the casts beneath it. It drops casts whose operand type is unresolved, primitive or
 * java.util.Collection, then hasBeenChecked climbs from the cast toward the method looking for a
 * matching instanceof. The reported set is shared across the method loop, so a cast listed under
 * several methods is flagged only once.
 */
package com.ibm.xtools.analysis.codereview.java.rules.casting;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * # Always check before casting # Category : J2SE : Dynamic usage # Problem
 * Description : Suggest doing a type check before a cast.
 */

public class RuleAlwaysCheckCasting extends AbstractAnalysisRule {
	/**
	 * Collection type
	 */
	private static final String COLLECTION = "java.util.Collection"; //$NON-NLS-1$

	@SuppressWarnings("unchecked")
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		List<ASTNode> mdList = resource.getTypedNodeList(resource
				.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
		// A cast in a nested type's method is listed under each enclosing method too.
		Set<ASTNode> reported = new HashSet<ASTNode>();
		for (Iterator<ASTNode> mdIt = mdList.iterator(); mdIt.hasNext();) {
			MethodDeclaration md = (MethodDeclaration) mdIt.next();
			List<ASTNode> list = resource.getTypedNodeList(md,
					ASTNode.CAST_EXPRESSION);

			for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
				CastExpression ce = (CastExpression) it.next();
				// Parentheses are stripped, so for (String) (obj) the type is taken from obj
				// itself.
				Expression exp = ASTHelper.removeParenthesis(ce.getExpression());
				if (exp != null) {
					ITypeBinding expType = exp.resolveTypeBinding();
					// reported.add is the last test, so a cast enters the set only once every
					// earlier test has let it through; a cast skipped under one method is still
					// examined under the next.
					if (expType == null || expType.isPrimitive()
							|| COLLECTION.equals(expType.getErasure().getQualifiedName())
							|| hasBeenChecked(resource, ce, md)
							|| !reported.add(ce)) {
						continue;
					}
					resource.generateResultsForASTNode(this, historyId, ce);
				}
			}

		}

	}

	/**
	 * Walks up from the cast toward md and stops at the first matching if statement. The
	 * instanceof search covers the whole if statement, branches included. Types are matched by
	 * simple name without type arguments, and the variable by its printed text.
	 */
	@SuppressWarnings("unchecked")
	private boolean hasBeenChecked(CodeReviewResource resource,
			CastExpression ce, MethodDeclaration md) {
		boolean retVal = false;
		if (ce != null) {

			ASTNode parent = ce.getParent();
			// The climb stops at md, so if statements outside the method that lists the cast are
			// not considered.
			while (parent != null && parent != md && !retVal) {
				if (parent.getNodeType() == ASTNode.IF_STATEMENT) {
					IfStatement ifs = (IfStatement) parent;
					List<ASTNode> l = resource.getTypedNodeList(ifs,
							ASTNode.INSTANCEOF_EXPRESSION);
					for (Iterator<ASTNode> it = l.iterator(); it.hasNext()
							&& !retVal;) {
						// not_null counts the pieces found for this instanceof: its type, its
						// variable, the cast type, and one for each cast name that differs from
						// the cast type. For (String) obj under if (obj instanceof String), the
						// cast names are String and obj, so not_null reaches 4 with ceVariable
						// obj, and both comparisons below then succeed.
						int not_null = 0;
						InstanceofExpression ioe = (InstanceofExpression) it
								.next();
						String ioeType = null;
						if ((ioe.getRightOperand() != null)
								&& (ioe.getRightOperand().resolveBinding() != null)) {
							ioeType = ioe.getRightOperand().resolveBinding()
									.getName();
							not_null++;
						}
						String ioeVariable = null;
						if (ioe.getLeftOperand() != null) {
							ioeVariable = ioe.getLeftOperand().toString();
							not_null++;
						}
						String ceType = null;
						if (ce.resolveTypeBinding() != null) {
							ceType = ce.resolveTypeBinding().getErasure().getName();
							not_null++;
						}
						String ceVariable = null;
						List<ASTNode> list_simple_names = resource
								.getTypedNodeList(ce, ASTNode.SIMPLE_NAME);
						for (Iterator<ASTNode> it2 = list_simple_names
								.iterator(); it2.hasNext();) {
							SimpleName name = (SimpleName) it2.next();
							if (!name.toString().equals(ceType)) {
								ceVariable = name.toString();
								not_null++;
							}
						}
						if ((not_null >= 4)) {
							if ((ioeType != null) && (ioeType.equals(ceType))) {
								if ((ioeVariable != null)
										&& (ioeVariable.equals(ceVariable))) {
									retVal = true;
								}
							}
						}
					}
				}
				// parent is left in place once a match is found, and the loop condition then ends
				// the climb.
				if (!retVal) {
					parent = parent.getParent();
				}
			}

		}
		return retVal;
	}

}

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
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;

/**
 * # Always check before casting an abstract collection # Category : J2SE :
 * Dynamic usage # Problem Description : Suggest doing a type check before an
 * abstract collection.
 */

public class RuleAlwaysCheckCollectionCasting extends AbstractAnalysisRule {

	/**
	 * List Type
	 */
	private static final String LIST = "java.util.List"; //$NON-NLS-1$
	/**
	 * Set Type
	 */
	private static final String SET = "java.util.Set"; //$NON-NLS-1$
	/**
	 * Map Type
	 */
	private static final String MAP = "java.util.Map"; //$NON-NLS-1$
	/**
	 * Collection Type
	 */
	private static final String COLLECTION = "java.util.Collection"; //$NON-NLS-1$

	/**
	 * Reports casts from an expression typed java.util.Collection, with or without type arguments,
	 * to Map, List or Set,
	 * unless an enclosing if condition applies instanceof of the cast type to the same variable.
	 */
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
				Expression exp = ASTHelper.removeParenthesis(ce.getExpression());
				if (exp != null) {
					ITypeBinding expType = exp.resolveTypeBinding();
					if (expType == null
							|| !COLLECTION.equals(expType.getErasure().getQualifiedName())
							|| !isAbstractCollection(ce)
							|| hasBeenChecked(resource, ce, md, exp)
							|| !reported.add(ce)) {
						continue;
					}
					resource.generateResultsForASTNode(this, historyId, ce);
				}
			}

		}

	}

	/**
	 * Unlike RuleAlwaysCheckCasting, only the if condition is searched, and both the type and the
	 * variable are matched by binding rather than by name.
	 */
	@SuppressWarnings("unchecked")
	private boolean hasBeenChecked(CodeReviewResource resource,
			CastExpression ce, MethodDeclaration md, Expression exp) {
		boolean retVal = false;
		if (ce != null) {

			ASTNode parent = ce.getParent();
			while (parent != null && parent != md && !retVal) {
				if (parent.getNodeType() == ASTNode.IF_STATEMENT) {
					IfStatement ifs = (IfStatement) parent;
					List<ASTNode> l = resource.getTypedNodeList(ifs
							.getExpression(), ASTNode.INSTANCEOF_EXPRESSION,
							true, false, true);
					for (Iterator<ASTNode> it = l.iterator(); it.hasNext()
							&& !retVal;) {
						InstanceofExpression ioe = (InstanceofExpression) it
								.next();
						ITypeBinding ioeType = ioe.getRightOperand()
								.resolveBinding();
						ITypeBinding ceType = ce.resolveTypeBinding();
						if (ioeType != null && ceType != null) {
							// The two types are compared without their type arguments, by identity.
							if (ioeType.getErasure() == ceType.getErasure()) {
								// The operand of the cast and the left side of instanceof must
								// resolve to the same variable or field binding. If neither side
								// is a name or a field access, both bindings are null and the
								// check counts as passed.
								retVal = getBinding(exp) == getBinding(ASTHelper
										.removeParenthesis(ioe.getLeftOperand()));
							}
						}
					}
				}
				if (!retVal) {
					parent = parent.getParent();
				}
			}

		}
		return retVal;
	}

	/**
	 * The type declaration is used, so List<String> compares as java.util.List. Only the three
	 * interfaces qualify; concrete classes such as ArrayList do not.
	 */
	private boolean isAbstractCollection(CastExpression ce) {
		boolean retValue = false;

		if (ce != null) {
			ITypeBinding type = ce.resolveTypeBinding();
			if (type != null) {
				String name = type.getTypeDeclaration().getQualifiedName();
				retValue = MAP.equals(name) || LIST.equals(name)
						|| SET.equals(name);
			}
		}
		return retValue;
	}

	/**
	 * Only simple names, qualified names and field accesses yield a binding; any other node, or
	 * null, gives null.
	 */
	private IBinding getBinding(ASTNode exp) {
		IBinding b = null;
		if (exp != null) {
			int type = exp.getNodeType();
			if (type == ASTNode.SIMPLE_NAME
					|| type == ASTNode.QUALIFIED_NAME) {
				b = ((Name) exp).resolveBinding();
			} else if (type == ASTNode.FIELD_ACCESS) {
				b = ((FieldAccess) exp).getName().resolveBinding();
			}
		}
		return b;

	}

}

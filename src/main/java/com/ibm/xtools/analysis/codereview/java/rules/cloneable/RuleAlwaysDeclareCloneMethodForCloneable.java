package com.ibm.xtools.analysis.codereview.java.rules.cloneable;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ExceptionCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * # Always declare a 'clone' method when a class implements 'Cloneable' #
 * Category : Maintainability : Object Orientation # Problem Description :
 * Advises to alway explicitely declare a public 'clone' method when a class
 * implements the java.lang.Cloneable interface. Problem in real life scenario:
 * The default 'Object.clone' method is protected. To be able to use this method
 * the method visibility must be raised to public.
 */
public class RuleAlwaysDeclareCloneMethodForCloneable extends
		AbstractAnalysisRule {
	/**
	 * Cloneable type
	 */
	private static final String CLONEABLE = "java.lang.Cloneable"; //$NON-NLS-1$
	/**
	 * Clone not supported exception
	 */
	private static final String CLONE_NOT_SUPPORTED_EXCEPTION = "java.lang.CloneNotSupportedException"; //$NON-NLS-1$
	/**
	 * Method Filters
	 */
	private static final IRuleFilter[] MDFILTER = new IRuleFilter[] {
			new MethodNameRuleFilter("clone", true), //$NON-NLS-1$
			new ReturnTypeRuleFilter("void", false), //$NON-NLS-1$
			new ParameterCountRuleFilter(0, true),
			new ExceptionCountRuleFilter(0, false) };

	/**
	 * Reports the name of each class that lists Cloneable among its directly declared interfaces
	 * but has no clone() candidate that both throws CloneNotSupportedException and returns only
	 * values of the class's own type.
	 */
	@SuppressWarnings("unchecked")
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$

		List<ASTNode> listOfClasses = resource.getTypedNodeList(resource
				.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);

		for (Iterator<ASTNode> it = listOfClasses.iterator(); it.hasNext();) {
			TypeDeclaration td = (TypeDeclaration) it.next();
			ITypeBinding typeBinding = td.resolveBinding();
			if (typeBinding == null) {
				continue;
			}
			// getInterfaces returns only directly declared interfaces, so a subclass of a
			// Cloneable class is not checked.
			ITypeBinding[] arrayOfInterfaces = typeBinding.getInterfaces();
			boolean isDirectChildOfCloneable = false;
			for (int i = 0, n = arrayOfInterfaces.length; i < n
					&& !isDirectChildOfCloneable; i++) {
				if (CLONEABLE.equals(arrayOfInterfaces[i].getQualifiedName())) {
					isDirectChildOfCloneable = true;
				}
			}
			if (isDirectChildOfCloneable) { // check if this class does not
				// override the method clone()
				// from object

				List<ASTNode> listOfMethods = resource.getTypedNodeList(td,
						ASTNode.METHOD_DECLARATION);
				SimpleName tdName = td.getName();
				String instanceName = tdName.getIdentifier();
				// listOfMethods is used after this call, so the filtering acts on it in place.
				ASTHelper.satisfy(listOfMethods, MDFILTER);
				for (Iterator<ASTNode> it1 = listOfMethods.iterator(); it1
						.hasNext();) {
					MethodDeclaration md = (MethodDeclaration) it1.next();

					// check if this method throws
					// CloneNotSupportedException
					IMethodBinding binding = md.resolveBinding();
					// A method with an unresolved binding stays in the list, so it counts as a
					// valid clone and prevents a report.
					if (binding == null) {
						continue;
					}
					ITypeBinding[] arrayOfExceptions = binding
							.getExceptionTypes();
					boolean hasCloneNotSupportedException = false;
					for (int i = 0, m = arrayOfExceptions.length; i < m
							&& !hasCloneNotSupportedException; i++) {
						if (CLONE_NOT_SUPPORTED_EXCEPTION
								.equals(arrayOfExceptions[i]
										.getQualifiedName())) {
							hasCloneNotSupportedException = true;
						}
					}
					if (hasCloneNotSupportedException) {
						// compare the type name of each returned expression
						// with the class name
						List<ASTNode> returnStmts = resource.getTypedNodeList(
								md, ASTNode.RETURN_STATEMENT, false);
						// The return type's erasure is compared by simple name only. One return of a
						// differently named type is enough to drop the method; a bare return, as in
						// a lambda, or an unresolved type does not drop it. Returns in nested types
						// are not the method's own.
						for (Iterator<ASTNode> it2 = returnStmts.iterator(); it2
								.hasNext();) {
							ReturnStatement stmt = (ReturnStatement) it2.next();
							ITypeBinding returned = stmt.getExpression() == null ? null
									: stmt.getExpression().resolveTypeBinding();
							if (returned != null && !returned.getErasure()
									.getName().equals(instanceName)) {
								// Removing through it1 avoids a ConcurrentModificationException.
								// The break is needed because the method has already been dropped.
								it1.remove();
								break;
							}
						}
					} else {
						it1.remove();
					}
				}
				// An empty list means no qualifying clone() remains, and the result is placed on
				// the class name.
				if (listOfMethods.isEmpty()) {
					resource.generateResultsForASTNode(this, historyId, tdName);
				}
			}
		}
	}

}

package com.ibm.xtools.analysis.codereview.java.rules.cloneable;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ExceptionCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * # Do not use a constructor to create the cloned object in method clone #
 * Category : Maintainability : Object Orientation # Problem Description :
 * Use Object.clone() to create the cloned instance. Do not use a constructor
 * semantically It create an intermediate object which is obsolete.
 */
public class RuleDoNotUseConstructorInClone extends AbstractAnalysisRule {
	private static final IRuleFilter[] MDFILTERS = new IRuleFilter[] {
			new MethodNameRuleFilter("clone", true), //$NON-NLS-1$
			new ReturnTypeRuleFilter("void", false), //$NON-NLS-1$
			new ParameterCountRuleFilter(0, true),
			new ExceptionCountRuleFilter(0, false), };

	/**
	 * For each clone() candidate in each class of the unit, reports every instance creation of
	 * that class's own type inside the method.
	 */
	@SuppressWarnings("unchecked")
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		List<ASTNode> listOfClasses = resource.getTypedNodeList(resource
				.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
		// A clone() of a nested type is listed under each enclosing type too.
		Set<ASTNode> reported = new HashSet<ASTNode>();
		for (Iterator<ASTNode> it = listOfClasses.iterator(); it.hasNext();) {
			TypeDeclaration td = (TypeDeclaration) it.next();
			List<ASTNode> listOfMethods = resource.getTypedNodeList(td,
					ASTNode.METHOD_DECLARATION);
			ASTHelper.satisfy(listOfMethods, MDFILTERS);
			for (Iterator<ASTNode> it2 = listOfMethods.iterator(); it2.hasNext();) {
				MethodDeclaration md = (MethodDeclaration) it2.next();

				List<ASTNode> listOfClassInstanceCreation = resource
						.getTypedNodeList(md,
								ASTNode.CLASS_INSTANCE_CREATION);
				// The class binding is resolved anew for each candidate method. If it cannot be
				// resolved, nothing is reported for that class.
				ITypeBinding tb = td.resolveBinding();
				if (tb != null) {
					// keep only the instance creations of the declaring
					// class's own type
					IRuleFilter classInstanceFilter = new DeclaringClassRuleFilter(
							tb.getQualifiedName(), true);
					// Creations are matched against the class's qualified name, so a new of any
					// other type inside clone() is not reported.
					ASTHelper.satisfy(listOfClassInstanceCreation,
							classInstanceFilter);
					listOfClassInstanceCreation.removeAll(reported);
					reported.addAll(listOfClassInstanceCreation);
					if (!listOfClassInstanceCreation.isEmpty()) {
						// All matching creations in one method are reported in a single call.
						resource.generateResultsForASTNodes(this, historyId,
								listOfClassInstanceCreation);
					}
				}
			}
		}

	}

}

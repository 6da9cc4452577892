package com.ibm.xtools.analysis.codereview.java.rules.constructors;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Reports every method call in a constructor body that remains after MIFILTERS, marking the called
 * method's name.
 */
public class RuleCallFinalStaticPrivateMethodsFromConstructor extends AbstractAnalysisRule {

	/**
	 * Rule filters to use for method declarations.
	 * <ul>
	 * <li>Constructors only
	 * </ul>
	 */
	private static final IRuleFilter[] MDFILTERS = new IRuleFilter[] {
			new ConstructorRuleFilter(true)
	};

	/**
	 * Rule filters to use for method invocations.
	 * <ul>
	 * <li>Invocations of a method that is not private
	 * <li>Invocations of a method that is not final
	 * <li>Invocations of a method that is not static
	 * </ul>
	 */
	private static final IRuleFilter[] MIFILTERS = new IRuleFilter[] {
		new ModifierRuleFilter(16, false),
		new ModifierRuleFilter(19, false),
		new ModifierRuleFilter(12, false)
	};
	
	/**
	 * The interface to the API
	 */
	public void analyze(AnalysisHistory history) {

		// The provider property must hold a CodeReviewResource, or the cast below fails.
		String historyId = history.getHistoryId();

		// get the source code resource
		CodeReviewResource resource = (CodeReviewResource)getProvider(
				).getProperty(historyId, "codereview.java.resource");

		// get a list of all the method declarations in the AST
		List<ASTNode> listOfMethods = 
			resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);

		// strip out any method declarations that do not qualify as constructors
		ASTHelper.satisfy(listOfMethods, MDFILTERS);

		// A call in a local class's constructor is listed under each enclosing constructor too.
		Set<ASTNode> reported = new HashSet<ASTNode>();
		// iterate through the methods
		for (Iterator it = listOfMethods.iterator(); it.hasNext();) {
			// Every remaining declaration is a constructor, so getBody() is the block whose
			// invocations are collected.
			MethodDeclaration md = (MethodDeclaration)it.next();

			// get a list of the method invocations in all the statements in the constructor
			List<ASTNode> listOfMi = resource.getTypedNodeList(md.getBody(), ASTNode.METHOD_INVOCATION);

			// strip out any invocations that do not meet the criteria of the filters
			ASTHelper.satisfy(listOfMi, MIFILTERS);
				
			// iterate through the invocations and add a violation for them
			for (Iterator it2 = listOfMi.iterator(); it2.hasNext();) {
				// The result covers only the method name, so the receiver and arguments are not
				// part of the reported range.
				MethodInvocation mi = (MethodInvocation)it2.next();

				// generate a new result for each method call, focusing on the method name
				if (reported.add(mi))
					resource.generateResultsForASTNode(this, historyId, mi.getName());
			}
		}		
	}
}

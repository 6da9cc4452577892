/*
 * Reports finalize declarations whose body makes no super.finalize() call. Method declarations in
 * the unit are gathered and then narrowed in place by MDFILTERS, which checks name, return type,
 * parameter count and modifiers. Each remaining body is searched for super method invocations, and
 * the method name is reported when none of them is named finalize.
 */
package com.ibm.xtools.analysis.codereview.java.rules.finalize;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * Rule: Always call super.finalize()
 * 
 */
public class RuleAlwaysCallSuperFinalizeMethod extends AbstractAnalysisRule {
	private static final String FINALIZE = "finalize";
	/**
	 * These filters are passed to ASTHelper.satisfy. The list is iterated afterward without using
	 * any return value, so satisfy must drop the declarations that fail them. The name filter
	 * reuses FINALIZE, keeping it in step with the name tested on super calls below.
	 */
	private final static IRuleFilter[] MDFILTERS = {
		new MethodNameRuleFilter(FINALIZE, true),
		new ReturnTypeRuleFilter("void", true),
		new ParameterCountRuleFilter(0, true),
		new ModifierRuleFilter(11, false)
	};

	public void analyze(AnalysisHistory history) {
		String historyID = history.getHistoryId();

		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyID, "codereview.java.resource");

		// Get all the method declarations
		@SuppressWarnings("unchecked")
		List<ASTNode> listOfMethods = resource.getTypedNodeList(resource.getResourceCompUnit(), 
				ASTNode.METHOD_DECLARATION);

		// reduce the list to only those that match the filters
		ASTHelper.satisfy(listOfMethods, MDFILTERS);

		Iterator<ASTNode> it = listOfMethods.iterator();
		while(it.hasNext()){
			MethodDeclaration md = (MethodDeclaration) it.next();

			// find all SuperMethodInvocation in finalize's body
			@SuppressWarnings("unchecked")
			List<ASTNode> superCalls = resource.getTypedNodeList(md.getBody(), ASTNode.SUPER_METHOD_INVOCATION);

			boolean hasSuperFinalize = false;
			Iterator<ASTNode> superCallIt = superCalls.iterator();
			// The loop ends at the first super call named finalize. Other super calls such as
			// super.toString() are passed over, and a body with no super calls leaves the flag
			// false.
			while(superCallIt.hasNext() && !hasSuperFinalize){
				SuperMethodInvocation smi = (SuperMethodInvocation) superCallIt.next();
				// The match is by simple name only, so any super.finalize call among the nodes the
				// search returns satisfies the rule.
				if(FINALIZE.equals(smi.getName().getFullyQualifiedName())){
					hasSuperFinalize=true;
				}
			}

			if (!hasSuperFinalize){				
				// Only the method name node is reported, giving one result per offending
				// declaration.
				resource.generateResultsForASTNode(this, historyID, md.getName());
			}
		}
	}
}

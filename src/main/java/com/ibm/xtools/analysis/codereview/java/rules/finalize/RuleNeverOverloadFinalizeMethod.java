/*
 * Reports finalize declarations that differ from the no-argument void form, that is, overloads of
 * finalize. The single name filter keeps every declaration named finalize, and each one is then
 * tested for a void return type and an empty parameter list.
 */
package com.ibm.xtools.analysis.codereview.java.rules.finalize;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * Rule: Never overload finalize method
 * 
 */
public class RuleNeverOverloadFinalizeMethod extends AbstractAnalysisRule {
	/**
	 * Compared against the printed return type without regard to case.
	 */
	private final static String VOID = "void";
	private final static String FINALIZE = "finalize";
	
	/**
	 * Only the name is filtered here, so declarations with other return types or parameters
	 * survive to be examined below.
	 */
	private final static IRuleFilter MDFILTERS = new MethodNameRuleFilter(FINALIZE, true);

	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();

		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource");

		// Get method declaration
		@SuppressWarnings("unchecked")
		List<ASTNode> listOfMethods = resource.getTypedNodeList(resource.getResourceCompUnit(), 
				ASTNode.METHOD_DECLARATION);
		// Check the methods are finalize() 
		ASTHelper.satisfy(listOfMethods, MDFILTERS);
		
		// check if the finalize methods are not overloads of finalize(void)
		Iterator<ASTNode> it = listOfMethods.iterator();
		while(it.hasNext()){
			MethodDeclaration md = (MethodDeclaration) it.next();
			// Worked cases: void finalize() passes both tests and is skipped, while void
			// finalize(int x) and int finalize() each fail one test and are reported.
			if(!(md.getReturnType2().toString().equalsIgnoreCase(VOID) && md.parameters().isEmpty())){
				// The name node is reported, one result per offending declaration.
				resource.generateResultsForASTNode(this, historyId, md.getName());	
			}
		}
	}
}

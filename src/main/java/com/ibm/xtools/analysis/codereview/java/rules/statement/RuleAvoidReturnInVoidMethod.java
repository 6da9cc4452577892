package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Reports return statements that sit directly in the body of a void, non-constructor method of a
 * class. A return nested inside an if, loop, try or other block is left alone as an early exit.
 */
public class RuleAvoidReturnInVoidMethod extends AbstractAnalysisRule {
	//filter to use only on non-constructor void methods, also filtered by modifier
	private static final IRuleFilter[] MDFILTERS = new IRuleFilter[] {new ConstructorRuleFilter(false),
																	  new ModifierRuleFilter(11, false),
																	  new ReturnTypeRuleFilter("void", true)
																	 };


	public void analyze(AnalysisHistory history) {
		// Get the history Id
		String historyId = history.getHistoryId();

		// Get the history Resource
		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId,
						"codereview.java.resource");

		// Get list of type declarations
		List<ASTNode> listOfTypeDeclarations = resource.getTypedNodeList(
				resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
		Iterator<ASTNode> it1 = listOfTypeDeclarations.iterator();
		while (it1.hasNext()) {
			// Interfaces are skipped, so their default and static methods are never checked.
			TypeDeclaration td = (TypeDeclaration) it1.next();

			// skip if this is an interface
			if (!td.isInterface()) {

				// Get list of method declarations
				List<ASTNode> listOfMethodDeclarations = resource
						.getTypedNodeList(td, ASTNode.METHOD_DECLARATION, false);
				//filter method declarations to only contain void, non-constructor methods
				ASTHelper.satisfy(listOfMethodDeclarations, MDFILTERS);

				// Look for return statements from within each method
				Iterator<ASTNode> it = listOfMethodDeclarations.iterator();
				while (it.hasNext()) {

					MethodDeclaration md = (MethodDeclaration) it.next();
					List<ASTNode> listOfReturns = resource.getTypedNodeList(
							md, ASTNode.RETURN_STATEMENT);
					Iterator<ASTNode> it2 = listOfReturns.iterator();
					while (it2.hasNext()) {
						ReturnStatement rs = (ReturnStatement) it2.next();
						ASTNode parent = rs.getParent();
						// Only a return whose parent is the body block itself counts. For a method
						// with no body, getBody() is null and equals(null) is false, so nothing is
						// reported.
						if (parent.equals(md.getBody())) {
							// return statements placed directly in the method body
							// will be reported
							resource
									.generateResultsForASTNode(this, historyId,
											rs);
						}
					}

				}
			}

		}

	}

}

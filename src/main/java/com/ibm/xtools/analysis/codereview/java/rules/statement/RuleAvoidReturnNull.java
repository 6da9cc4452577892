package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Reports every return null in non-void, non-constructor methods of classes, at any nesting depth.
 */
public class RuleAvoidReturnNull extends AbstractAnalysisRule {
	//filter to use only non-constructor methods with return types that are not void, also filtered by modifier
	private static final IRuleFilter[] MDFILTERS = new IRuleFilter[] {new ConstructorRuleFilter(false),
		  									  				   		  new ModifierRuleFilter(11, false),
		  									  				   		  new ReturnTypeRuleFilter("void", false)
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
		// A return in a local class is found through its own method and the enclosing one.
		Set<ASTNode> reported = new HashSet<ASTNode>();
		while (it1.hasNext()) {
			TypeDeclaration td = (TypeDeclaration) it1.next();

			//skip if this is an interface
			if (!td.isInterface()) {

				// Get list of method declarations
				List<ASTNode> listOfMethodDeclarations = resource
						.getTypedNodeList(td, ASTNode.METHOD_DECLARATION,false);
				
				// The return value is ignored, so this filtering works only by changing the list
				// in place. The loop below must run after it, on the same list.
				ASTHelper.satisfy(listOfMethodDeclarations, MDFILTERS);
				// Look for return statements from within each method that
				// return null
				Iterator<ASTNode> it = listOfMethodDeclarations.iterator();
				while (it.hasNext()) {
					MethodDeclaration md = (MethodDeclaration) it.next();
					List<ASTNode> listOfReturns = resource.getTypedNodeList(
							md, ASTNode.RETURN_STATEMENT);
					Iterator<ASTNode> it2 = listOfReturns.iterator();
					while (it2.hasNext()) {
						ReturnStatement rs = (ReturnStatement) it2.next();
						// Unwrapping parentheses means return (null); is caught as well as return
						// null;.
						Expression exp = ASTHelper.removeParenthesis(rs
								.getExpression());
						// A bare return; has no expression, so the null check is needed before
						// reading the node type.
						if (exp != null
								&& (exp.getNodeType() == ASTNode.NULL_LITERAL) && reported.add(rs)) {
							// all return null statements will be reported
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

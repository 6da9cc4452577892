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
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SuperMethodInvocation;

/**
 * Rule: Never have unnecessary finalize method
 * 
 */
public class RuleNeverHaveUnnecessaryFinalizeMethod extends AbstractAnalysisRule {
	private final static IRuleFilter[] MDFILTERS = {
		new MethodNameRuleFilter("finalize", true),
		new ReturnTypeRuleFilter("void", true),
		new ParameterCountRuleFilter(0, true),
		new ModifierRuleFilter(11, false)
	};

	/**
	 * Reports finalize declarations whose body is only a super.finalize() call.
	 */
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();

		CodeReviewResource resource = (CodeReviewResource) getProvider()
				.getProperty(historyId, "codereview.java.resource");

		// Get finalize() methods
		@SuppressWarnings("unchecked")
		List<ASTNode> listOfMethods = resource.getTypedNodeList(resource.getResourceCompUnit(), 
				ASTNode.METHOD_DECLARATION);

		// Leaves only the finalize declarations the sibling finalize rules also check.
		ASTHelper.satisfy(listOfMethods, MDFILTERS);

		Iterator<ASTNode> it = listOfMethods.iterator();
		while(it.hasNext()){
			MethodDeclaration md = (MethodDeclaration) it.next();

			// Get method block
			Block block = md.getBody();

			// Check if block contains a single statement; a finalize declared in an interface has none
			if(block != null && (block.statements().size() == 1))
			{
				// Check if the block contains a SuperMethodInvocation
				@SuppressWarnings("unchecked")
				List<ASTNode> list = resource.getTypedNodeList(block, ASTNode.SUPER_METHOD_INVOCATION);
				// The call must be the statement itself, not nested in it, and call finalize.
				if(list.size() > 0 && list.get(0).getParent() == block.statements().get(0)
						&& "finalize".equals(((SuperMethodInvocation) list.get(0)).getName().getIdentifier()))
				{
					// Reported on the method name, once per declaration.
					resource.generateResultsForASTNode(this, historyId, md.getName());	
				}
			}
		}
	}
}

/*
 * Reports every exit call whose receiver, once parentheses are removed, is a plain or qualified
 * name resolving to java.lang.System, which covers both System.exit(1) and
 * java.lang.System.exit(1).
 */
package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class RuleStatementInvokeSystemExit extends AbstractAnalysisRule {
	
	private static final String   EXIT = "exit";                                         //$NON-NLS-1$          	
	private static final String SYSTEM = "java.lang.System";                             //$NON-NLS-1$
	
	/**
	 * Matches on the method name only; the receiver check below decides whether the call belongs
	 * to System.
	 */
	private static final IRuleFilter MIFILTER = new MethodNameRuleFilter(EXIT, true);
	
	public void analyze(AnalysisHistory hstry) {
		String historyId = hstry.getHistoryId();
		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
        
		List<ASTNode> miList = 
			resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		ASTHelper.satisfy(miList, MIFILTER);
			
		for (Iterator<ASTNode> j = miList.iterator();j.hasNext();) {
		 	MethodInvocation mi = (MethodInvocation)j.next();	
			Expression exp = ASTHelper.removeParenthesis(mi.getExpression());
			// A receiverless exit(0), as from a static import, has no expression and is not
			// reported.
			if (exp!=null) {
				int type = exp.getNodeType();
				// Only name receivers qualify, so a call made on a method result, such as
				// Runtime.getRuntime().exit(0), is never checked for its type.
				if(type==ASTNode.SIMPLE_NAME
					||type==ASTNode.QUALIFIED_NAME){
					ITypeBinding binding = exp.resolveTypeBinding();
					if(ASTHelper.instanceOf(binding, SYSTEM))
						resource.generateResultsForASTNode(this, historyId, mi);
				}
			}	
		}
	}

}

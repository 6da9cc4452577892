/*
 * Reports `getClass()` calls made directly on a freshly created object, such as `new
 * Foo().getClass()` or `(new Foo()).getClass()`. analyze filters the unit's method invocations
 * down to zero-argument getClass declared by java.lang.Object, then checks each receiver
 * expression with any parentheses stripped.
 */
package com.ibm.xtools.analysis.codereview.java.rules.performance.speed;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Checks for usages of "new Class().getClass()" constructs.
 */
public class RuleAvoidNewGetClass extends AbstractAnalysisRule {

	private static final String GETCLASS = "getClass"; //$NON-NLS-1$
	private static final String OBJECT_CLASS = "java.lang.Object"; //$NON-NLS-1$
	
	// Rule filters
	private static final IRuleFilter[] MIFILTERS = new IRuleFilter[] {
			new DeclaringClassRuleFilter(OBJECT_CLASS, true),
			new ParameterCountRuleFilter(0, true),
			new MethodNameRuleFilter(GETCLASS, true),
	};

	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();		
		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(historyId, 
															"codereview.java.resource"); //$NON-NLS-1$
		
		List<ASTNode> miList = resource.getTypedNodeList(resource.getResourceCompUnit(), 
														 ASTNode.METHOD_INVOCATION);
		
		ASTHelper.satisfy(miList, MIFILTERS);
		
		for(Iterator<ASTNode> it=miList.iterator(); it.hasNext();) {
			MethodInvocation mi = (MethodInvocation)it.next();
			// An unqualified `getClass()` has no expression, so exp is null and the call is
			// skipped; `foo.getClass()` is skipped because its receiver is a name, not a creation.
			Expression exp = ASTHelper.removeParenthesis(mi.getExpression());
			
			if(exp != null && exp.getNodeType() == ASTNode.CLASS_INSTANCE_CREATION) {
				resource.generateResultsForASTNode(this, historyId, mi);
			}
		}		
	}
}

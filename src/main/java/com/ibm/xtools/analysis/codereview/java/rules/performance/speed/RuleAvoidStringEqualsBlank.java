/*
 * Reports `String.equals` calls whose single argument is an empty string literal, written directly
 * or wrapped in parentheses. analyze filters the unit's method invocations to one-argument equals
 * declared by java.lang.String, then inspects only the argument, never the receiver.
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
import org.eclipse.jdt.core.dom.ParenthesizedExpression;
import org.eclipse.jdt.core.dom.StringLiteral;

public class RuleAvoidStringEqualsBlank extends AbstractAnalysisRule {
	private static final String EQUALS = "equals"; //$NON-NLS-1$
	private static final String STRING = "java.lang.String"; //$NON-NLS-1$
	
	/**
	 * Ensures every remaining invocation has exactly one argument, which is why arguments().get(0)
	 * below is read without a size check.
	 */
	private static final IRuleFilter[] MIFILTERS =
			new IRuleFilter[] {
		new ParameterCountRuleFilter(1, true),
		new MethodNameRuleFilter(EQUALS, true),
		new DeclaringClassRuleFilter(STRING, true)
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
			
			// Only the argument is examined, so `s.equals("")` is reported but `"".equals(s)` is
			// not, since there the argument is the variable s.
			Object o = mi.arguments().get(0);
			
			if(o != null) {
				if(o instanceof StringLiteral 
					&& "".equals(((StringLiteral)o).getLiteralValue())) { //$NON-NLS-1$
					
					resource.generateResultsForASTNode(this, historyId, mi);
				}
				
				// Covers `s.equals((""))`; a node cannot be both a StringLiteral and a
				// ParenthesizedExpression, so at most one of the two branches reports a given
				// call.
				if(o instanceof ParenthesizedExpression) {
					Expression exp = ASTHelper.removeParenthesis((ParenthesizedExpression)o);
					
					// The node-type check guards the cast, because removeParenthesis can return
					// any expression, such as `(a + b)`.
					if(exp != null && exp.getNodeType() == ASTNode.STRING_LITERAL
							&& "".equals(((StringLiteral)exp).getLiteralValue())) { //$NON-NLS-1$
						
						resource.generateResultsForASTNode(this, historyId, mi);
					}
				}				
			}
		}
	}
}

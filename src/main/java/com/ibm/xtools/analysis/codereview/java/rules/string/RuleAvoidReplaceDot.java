/*
 * Reports the first argument of a two-argument String.replaceAll or replaceFirst call when, with
 * parentheses removed, it is the string literal "."; the result is attached to the literal, not to
 * the call.
 */
package com.ibm.xtools.analysis.codereview.java.rules.string;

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
import org.eclipse.jdt.core.dom.StringLiteral;

public class RuleAvoidReplaceDot extends AbstractAnalysisRule { 
		
	private static final String STRING_CLASS    = "java.lang.String";      //$NON-NLS-1$
	/**
	 * Both methods treat their first argument as a regular expression, in which a lone dot matches
	 * any character: "a.b".replaceAll(".", "-") returns "---".
	 */
	private static final String[] STRING_METHODS = new String [] { "replaceAll", "replaceFirst" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * All three filters apply together, so other overloads and methods of other classes never
	 * reach the loop.
	 */
	private static final IRuleFilter[] MIFILTER = {
		new DeclaringClassRuleFilter(STRING_CLASS, true),
		new MethodNameRuleFilter(STRING_METHODS, true),
		new ParameterCountRuleFilter(2, true)
	};
	
	public void analyze(AnalysisHistory hstry) {
		String historyID = hstry.getHistoryId();
		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource"); //$NON-NLS-1$
        
		List<ASTNode> miList = 
			resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		ASTHelper.satisfy(miList, MIFILTER);

		for (final Iterator<ASTNode> i = miList.iterator(); i.hasNext();) {
			
			MethodInvocation mi = (MethodInvocation)i.next();
			// arguments() lists the call's actual arguments in source order, so index 0 is the
			// pattern.
			final List<?> argsList = mi.arguments();
			
			//check first parameter
			if (argsList !=null && argsList.size()>0) {
				Object firstArg = argsList.get(0);
				if(firstArg!=null && firstArg instanceof Expression) {
					//it is p1 that is important in this rule
					ASTNode arg = ASTHelper.removeParenthesis((Expression)firstArg);
					// The comparison uses the unescaped literal value, so a literal written as a
					// backslash-escaped dot is not reported.
					if (arg != null
							&& arg.getNodeType() == ASTNode.STRING_LITERAL
							&& ".".equals(((StringLiteral) arg).getLiteralValue())) //$NON-NLS-1$
						resource.generateResultsForASTNode(this, historyID, arg);
				}
			}
		}
	}
}

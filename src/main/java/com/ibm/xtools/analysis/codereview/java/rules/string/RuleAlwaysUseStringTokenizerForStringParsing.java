/*
 * Reports String indexOf and substring calls that sit inside a while, for or enhanced-for loop.
 * Each call's parents are walked outward until the nearest type declaration, and the calls that
 * remain are reported together.
 */
package com.ibm.xtools.analysis.codereview.java.rules.string;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.LogicalOrRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class RuleAlwaysUseStringTokenizerForStringParsing extends AbstractAnalysisRule {
	
	private static final String STRING_CLASS = "java.lang.String";    //$NON-NLS-1$
	private static final String INDEXOF_METHOD = "indexOf";	        //$NON-NLS-1$
	private static final String SUBSTRING_METHOD = "substring";	    //$NON-NLS-1$
	
	/**
	 * Both entries must hold: the declaring class is String, and the name is one of the two
	 * methods joined by the logical-or filter.
	 */
	private static final IRuleFilter [] MIFILTER = {
		new DeclaringClassRuleFilter(STRING_CLASS, true),
		new LogicalOrRuleFilter(
				new MethodNameRuleFilter(INDEXOF_METHOD, true),
				new MethodNameRuleFilter(SUBSTRING_METHOD, true))			
	};
	
	public void analyze(AnalysisHistory hstry) {		
		String historyId = hstry.getHistoryId();
		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		
		List<ASTNode> mis = 
			resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		
		ASTHelper.satisfy(mis, MIFILTER);
		
		//keep only the invocations that are inside a loop of the enclosing type
		for (Iterator<ASTNode> i=mis.iterator();i.hasNext();) {
			final MethodInvocation mi = (MethodInvocation)i.next();
			boolean isInLoop = false;
					
			ASTNode node = mi.getParent();
			int nodeType = node.getNodeType();
			// Only these three statement kinds count, so a do statement does not mark the call as
			// looped; the walk stops at the first TypeDeclaration, so a loop around a local class
			// does not count for calls inside it.
			while (nodeType != ASTNode.TYPE_DECLARATION) {
				if (nodeType == ASTNode.WHILE_STATEMENT
					|| nodeType == ASTNode.FOR_STATEMENT
					|| nodeType == ASTNode.ENHANCED_FOR_STATEMENT) {
					isInLoop = true;
					break;
				}
				node = node.getParent();
				// When no TypeDeclaration encloses the call, as inside an enum, the walk climbs to
				// the root and stops here on the null parent.
				if (node == null)
					break;
				nodeType = node.getNodeType();
			}
					
			// Removing through the iterator narrows mis itself, which is then reported whole in a
			// single call.
			if (!isInLoop)
				i.remove();			
		}
		
		resource.generateResultsForASTNodes(this, historyId, mis);
	}
}

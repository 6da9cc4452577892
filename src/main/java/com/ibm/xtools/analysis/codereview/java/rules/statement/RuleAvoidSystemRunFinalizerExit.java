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

/**
 * Reports runFinalizersOnExit calls made on java.lang.System or java.lang.Runtime.
 */
public class RuleAvoidSystemRunFinalizerExit extends AbstractAnalysisRule {
	
	private static final String EXIT = "runFinalizersOnExit";
	private static final String SYSTEM = "java.lang.System";
	private static final String RUNTIME = "java.lang.Runtime";
	//filters for method invocations that have the name runFinalizersOnExit
	private static final IRuleFilter MIFILTER = new MethodNameRuleFilter(EXIT,true);

	@Override
	public void analyze(AnalysisHistory history) {
		// Get the history Id.
		String historyID = history.getHistoryId();
		
		// Get the history Resource
		CodeReviewResource resource = (CodeReviewResource) getProvider()
		.getProperty(historyID,
		"codereview.java.resource");
		

		// retrieve list of all method invocations in the code
		List<ASTNode> miList = resource.getTypedNodeList(resource
				.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		
		//filter list to only contain method invocations that are named runFinalizersOnExit
		ASTHelper.satisfy(miList, MIFILTER);
		
		Iterator<ASTNode> it = miList.iterator();
		//iterate through remaining method invocations 
		while(it.hasNext()){
			MethodInvocation mi = (MethodInvocation) it.next();
			Expression exp = mi.getExpression();
			// unqualified invocations have no receiver to check
			if(exp == null)
				continue;
			int type = exp.getNodeType();
		
		//check if the name is qualified to java.lang.System or java.lang.Runtime
			if(type==ASTNode.QUALIFIED_NAME ||type==ASTNode.SIMPLE_NAME){
			   // For a class name this is the class's own type, and for a variable it is the
			   // declared type of the variable.
			   ITypeBinding b = exp.resolveTypeBinding();
			   if(ASTHelper.instanceOf(b,SYSTEM)||ASTHelper.instanceOf(b,RUNTIME))
			     resource.generateResultsForASTNode(this, historyID, mi);
			}
			
		}
		
	}

}

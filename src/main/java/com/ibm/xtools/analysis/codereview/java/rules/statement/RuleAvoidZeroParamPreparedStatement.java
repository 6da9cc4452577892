package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.NumberLiteral;

/**
 * Reports set... calls on a java.sql.PreparedStatement whose first argument is the literal 0. JDBC
 * parameter indexes start at 1.
 */
public class RuleAvoidZeroParamPreparedStatement extends AbstractAnalysisRule{
	private static final String SQL = "java.sql.PreparedStatement";
	private static final String SET = "set";
	private static final String ZERO = "0";
	//filters method invocations by their parameter count
	private static final IRuleFilter[] MIFILTER = new IRuleFilter[] {new ParameterCountRuleFilter(1,false)};
	
	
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
		
		//filter list by parameter count
		ASTHelper.satisfy(miList, MIFILTER);
		
		Iterator<ASTNode> it = miList.iterator();
		//iterate through the remaining method invocations
		while(it.hasNext()){
			MethodInvocation mi = (MethodInvocation) it.next();
			Expression exp= mi.getExpression();
			// An unqualified call has no receiver, so it is skipped even inside a
			// PreparedStatement subclass.
			if(exp!=null){
				boolean isPreparedStatement = false;
				ITypeBinding bindingExp = exp.resolveTypeBinding();
				// This is the call's result type. A call also qualifies when it returns a
				// PreparedStatement, not only when its receiver is one.
				ITypeBinding bindingMi = mi.resolveTypeBinding();
				String name = mi.getName().getFullyQualifiedName();
			 if((bindingExp != null && ASTHelper.instanceOf(bindingExp,SQL)) ||
					 (bindingMi != null && ASTHelper.instanceOf(bindingMi,SQL)))
				  isPreparedStatement = true;
			 // if this node is a java.sql.PreparedStatement whose method begins with "set..."
				if(isPreparedStatement && name.startsWith(SET)){
					// Only the first argument is checked. For example, ps.setString(0, "x") is
					// reported, but ps.setInt(1, 0) is not.
					Object arg = mi.arguments().get(0);
					//if the first argument is the literal zero then flag an error.
					if(arg != null && arg instanceof NumberLiteral){
						NumberLiteral nl = (NumberLiteral)arg ;
					// The match is on the source token. Only "0" is reported; 00, 0x0, 0L or a
					// constant equal to zero are not.
					if(ZERO.equals(nl.getToken()))	
						resource.generateResultsForASTNode(this,historyID,nl);
					}
				}//end of if
			}//end if exp!=null
		}//end iteration through remaining method invocations
		}
	
}

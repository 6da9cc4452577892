package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterTypeRuleFilter;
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
 * Reports get... and update... calls on a java.sql.ResultSet whose first argument is the literal
 * 0. JDBC column indexes start at 1.
 */
public class RuleAvoidZeroParamResultSet extends AbstractAnalysisRule{
	private static final String SQL = "java.sql.ResultSet";
	private static final String GET = "get";
	private static final String UPDATE = "update";
	private static final String ZERO = "0";
	//filters out the method invocations that do not use an "int" parameter
	private static final IRuleFilter MIFILTER = 
		(new ParameterTypeRuleFilter("int",true));
	
	@Override
	public void analyze(AnalysisHistory history) {
		// Get the history Id.
		String historyID = history.getHistoryId();
		
		// Get the history Resource
		CodeReviewResource resource = (CodeReviewResource) getProvider()
		.getProperty(historyID,
		"codereview.java.resource");
		

		// retrieve list of all method invocation in the code
		List<ASTNode> miList = resource.getTypedNodeList(resource
				.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		
		//filter list to only contain method invocations that take an "int" parameter
		ASTHelper.satisfy(miList, MIFILTER);
		
		Iterator<ASTNode> it = miList.iterator();
		//iterate through remaining method invocations that take an int parameter
		while(it.hasNext()){
			MethodInvocation mi = (MethodInvocation) it.next();
			Expression exp= mi.getExpression();
			if(exp!=null){
				// This flag is set when either the receiver or the call's result type is a
				// java.sql.ResultSet.
				boolean isResultSet = false;
				ITypeBinding bindingExp = exp.resolveTypeBinding();
				ITypeBinding bindingMi = mi.resolveTypeBinding();
				String name = mi.getName().getFullyQualifiedName();
			 if((bindingExp != null && ASTHelper.instanceOf(bindingExp,SQL)) ||
					 (bindingMi != null && ASTHelper.instanceOf(bindingMi,SQL)))
				  isResultSet = true;
			 	///if this node is a java.sql.ResultSet whose method begins with "get" or "update" 
				if(isResultSet && (name.startsWith(GET) || name.startsWith(UPDATE))){
					// Only the first argument is checked. rs.getInt(0) is reported, while
					// rs.updateInt(1, 0) and rs.getString("0") are not.
					Object arg = mi.arguments().get(0);
					//check if the argument is there and "0"
					if(arg != null && arg instanceof NumberLiteral){
						NumberLiteral nl = (NumberLiteral)arg ;
					// The match is on the source token. Only "0" is reported; 00, 0x0 or a
					// constant equal to zero are not.
					if(ZERO.equals(nl.getToken()))	
						resource.generateResultsForASTNode(this,historyID,nl);
					}
				}//end of if
			}//end if exp!=null
		}//end iteration through remaining method invocations
		}
	
}

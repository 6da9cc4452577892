package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Invoking getClass().getResource has unfounded limitations
 * 
 */
public class RuleStatementGetResource extends AbstractAnalysisRule {
	
	private static final String   GETRESOURCE           = "getResource";                                                  //$NON-NLS-1$ 
	private static final String   GETCLASS              = "getClass";                                                     //$NON-NLS-1$ 
	
	private static final String   URL        = "java.net.URL";                                                         //$NON-NLS-1$  	
    private static final IRuleFilter [] MIFILTER = {
		new MethodNameRuleFilter(GETRESOURCE, true),
		new ReturnTypeRuleFilter(URL, true),
	};
	
	public void analyze(AnalysisHistory hstry) {
		String historyID = hstry.getHistoryId();
		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource"); //$NON-NLS-1$
           
        // Only types with an explicit superclass are inspected. A class that extends Object
        // implicitly is never reported.
        List<ASTNode> tdList = 
        	resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.TYPE_DECLARATION);
        // A nested type's call is found through its own list and the enclosing type's.
        Set<ASTNode> reported = new HashSet<ASTNode>();
        for (Iterator<ASTNode> i=tdList.iterator();i.hasNext();) {
        	
        	TypeDeclaration td = (TypeDeclaration) i.next();
        	if(td.getSuperclassType()!=null){//has super class
        		List<ASTNode> miList = 
    				resource.getTypedNodeList(td, ASTNode.METHOD_INVOCATION);
	            ASTHelper.satisfy(miList, MIFILTER);
	    	    for (Iterator<ASTNode> j = miList.iterator();j.hasNext();) {
	    	    	
	    			MethodInvocation mi = (MethodInvocation)j.next();	
	    			Expression exp = mi.getExpression(); 
	    			//If 'getResource()' is called from a parent, the expression is a MethodInvocation - getClass();
	    			//if 'getResource()' is called from current class, the expression is ThisExpression
	    			if(exp!=null && exp.getNodeType() == ASTNode.METHOD_INVOCATION) {
	    				MethodInvocation getClassCall = (MethodInvocation)exp;
	    				// Matches on the simple name text only. Any method named getClass
	    				// qualifies if it has no receiver or its receiver is this.
	    				if(GETCLASS.equals(getClassCall.getName().toString())){
	    				    Expression getClassCallReceiver = getClassCall.getExpression();
	    				    // getClass().getResource(...) and this.getClass().getResource(...) are reported.
	    				    if((getClassCallReceiver==null || getClassCallReceiver.getNodeType() == ASTNode.THIS_EXPRESSION) && reported.add(mi))
	    				    resource.generateResultsForASTNode(this, historyID, mi);
	    				}
	    			}
	    			
	    	    }
        	}
        }
	}

}

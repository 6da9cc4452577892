/*
 * Reports toString() invoked directly on a newly constructed wrapper object, such as new
 * Integer(5).toString(). It checks that the receiver is a class instance creation whose resolved
 * type is one of the listed wrapper class names.
 */
package com.ibm.xtools.analysis.codereview.java.rules.string;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

public class RuleAvoidBoxedPrimitiveToString extends AbstractAnalysisRule { 
	
	private static final String TO_STRING = "toString";                                                                             
    /**
     * Seven fully qualified names, compared by exact string equality in isBoxedPrimitive.
     */
    private static final String[] PRIMITIVE_CLASS = new String [] { "java.lang.Integer", "java.lang.Double", "java.lang.Long",    //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
   		 															"java.lang.Float", "java.lang.Byte", "java.lang.Short","java.lang.Boolean"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	private static final IRuleFilter MIFILTER = new MethodNameRuleFilter(TO_STRING, true);
	
	public void analyze(AnalysisHistory hstry) {
		String historyID = hstry.getHistoryId();
		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource"); //$NON-NLS-1$
        
		List<ASTNode> miList = 
			resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		ASTHelper.satisfy(miList, MIFILTER);
		
		for(Iterator<ASTNode> i=miList.iterator();i.hasNext();) {
			MethodInvocation mi = (MethodInvocation)i.next();
			Expression exp = ASTHelper.removeParenthesis(mi.getExpression());
			// Only construction receivers count: Integer.valueOf(5).toString() has a method-call
			// receiver and Integer.toString(5) has a name receiver, so neither is reported.
			if (exp != null && exp.getNodeType() == ASTNode.CLASS_INSTANCE_CREATION) {	
				ClassInstanceCreation cic = (ClassInstanceCreation) exp;
				ITypeBinding typeBinding = cic.resolveTypeBinding();
				if (typeBinding != null) {
					if (isBoxedPrimitive(typeBinding.getQualifiedName()))
						resource.generateResultsForASTNode(this, historyID, mi);
				}
			}
		}	
	}
	
	/**
	 * Returns true only when qualifiedName exactly equals an entry of PRIMITIVE_CLASS; a null name
	 * returns false.
	 */
	private boolean isBoxedPrimitive(String qualifiedName) {
		boolean retValue = false;
		if (qualifiedName != null) {
			// The !retValue condition stops the scan at the first match, so a later mismatch
			// cannot reset the result to false; java.lang.Double, for instance, stops at index 1.
			for (int i = 0; i < PRIMITIVE_CLASS.length && !retValue; i++) {
				retValue = qualifiedName.equals(PRIMITIVE_CLASS[i]);
			}
		}
		return retValue;
	}
}

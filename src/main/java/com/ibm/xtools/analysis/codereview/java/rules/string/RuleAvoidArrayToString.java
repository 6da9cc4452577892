/*
 * Reports toString() calls made directly on a variable of array type. The receiver, with
 * parentheses stripped, must be a simple name, qualified name or field access; getBinding resolves
 * it to its declaration.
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
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;

public class RuleAvoidArrayToString extends AbstractAnalysisRule { 
	
	private static final String TOSTRING_METHOD  = "toString";   //$NON-NLS-1$
	
	private static final IRuleFilter [] MIFILTER ={
		new MethodNameRuleFilter(TOSTRING_METHOD, true)	
	};

	public void analyze(AnalysisHistory hstry) {
		String historyID = hstry.getHistoryId();
		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource"); //$NON-NLS-1$
        
		List<ASTNode> miList = 
			resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		ASTHelper.satisfy(miList, MIFILTER);
		
		for(Iterator<ASTNode> i=miList.iterator();i.hasNext();) {
			MethodInvocation mi = (MethodInvocation)i.next();
			
			// A receiverless toString() has no expression and is skipped.
			ASTNode exp = ASTHelper.removeParenthesis(mi.getExpression());
			if(exp!=null) {
				IBinding binding = getBinding(exp);	
				// Type names fail this test: in Arrays.toString(a) the receiver Arrays binds to a
				// type, not a variable, so the call is not reported.
				if (binding != null
						&& binding instanceof IVariableBinding) {
					IVariableBinding varBinding = (IVariableBinding) binding;
					// Example: for String[] args, both args.toString() and this.args.toString()
					// are reported; args[0].toString() is an array access, for which getBinding
					// returns null.
					if (varBinding.getType().isArray()) {						
						resource.generateResultsForASTNode(this, historyID, mi);
					}
				}
			}
		}	
	}

	// Get binding from SimpleName, QualifiedName or FieldAccess.
	private IBinding getBinding(ASTNode exp) {
		IBinding binding = null;
		if(exp!=null) {
			int expType = exp.getNodeType();
			switch(expType) {
				case ASTNode.SIMPLE_NAME:
				case ASTNode.QUALIFIED_NAME:
					binding = ((Name)exp).resolveBinding();
					break;
				case ASTNode.FIELD_ACCESS:
					binding = ((FieldAccess) exp).getName().resolveBinding();
					break;
				// Method calls, array accesses and all other expression kinds yield null, so calls
				// on them are never reported.
				default:
					break;
			}
		}
		return binding;
	}
}

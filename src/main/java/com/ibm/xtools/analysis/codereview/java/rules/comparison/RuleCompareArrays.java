package com.ibm.xtools.analysis.codereview.java.rules.comparison;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;

/**
 * <code>RuleCompareArrays</code> is a rule that checks to see that the "equals" method
 * is not being used to compare two arrays.
 * <p>
 * By default, comparing arrays is valid only if they are
 * the same object.
 * 
 * <p>
 * Recommendation: Use the static methods contained in 
 * <code>java.util.Arrays</code> if comparing the content
 * of the arrays is desired.
 * 
 */
public class RuleCompareArrays extends AbstractAnalysisRule {
	
	/**
	 * The equals string.
	 */
	private final static String EQUALS="equals";
	
	/**
	 * Array of method rule filters to use to filter out method invocations
	 */
	private final static IRuleFilter[] MIFILTER = new IRuleFilter[] {
		new MethodNameRuleFilter(EQUALS,true),
		new ParameterCountRuleFilter(1,true)
	};

	/**
	 * Finds each method invocation that looks like an equals method where
	 * the receiver or the argument is an array variable
	 */
	@SuppressWarnings("deprecation")
	public void analyze(AnalysisHistory history) {
		String historyID = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource");
		//obtain all the method invocations
		List<ASTNode> miList = resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.METHOD_INVOCATION);
		ASTHelper.satisfy(miList, MIFILTER);
		Iterator<ASTNode> it = miList.iterator();
		while (it.hasNext()) {
			MethodInvocation mi = (MethodInvocation) it.next();
			ASTNode exp = ASTHelper.removeParenthesis(mi.getExpression());
			// Reading argument 0 relies on the one-parameter filter applied by satisfy above. A
			// call with no arguments that reached this line would throw.
			ASTNode arg = ASTHelper.removeParenthesis((Expression)mi.arguments().get(0));
			// An unqualified call such as equals(arr) has no receiver expression, so it is never
			// reported.
			if (exp != null && arg != null) {
				IBinding bindExp=getBinding(exp);
				IBinding bindArg=getBinding(arg);
				// Both sides must resolve to variables, but only one needs an array type. For
				// example, x.equals(arr) is reported even when x is not an array.
				if (bindExp != null && bindExp instanceof IVariableBinding &&
					bindArg != null && bindArg instanceof IVariableBinding &&
					(((IVariableBinding)bindExp).getType().isArray() || 
					((IVariableBinding)bindArg).getType().isArray())) {
					// One result per call, anchored at the whole invocation.
					resource.generateResultsForASTNode(this, historyID, mi);			
				}
			}
		}
	}
		
	/**
	 * @param exp
	 * @return the binding object from the expression based on node type
	 */
	@SuppressWarnings("deprecation")
	private IBinding getBinding(ASTNode exp) {
		// Only field accesses and simple or qualified names yield a binding. Method calls, array
		// accesses and casts give null, so the caller skips them.
		IBinding binding=null;
		if (exp != null) {
			int nodetype=exp.getNodeType();
			switch (nodetype) {
			case ASTNode.FIELD_ACCESS :
				// For this.arr the binding comes from the field name arr, not from the whole
				// access.
				binding=((FieldAccess)exp).getName().resolveBinding();
				break;
			case ASTNode.SIMPLE_NAME:
			case ASTNode.QUALIFIED_NAME:
				// A name may resolve to a type or a package. The caller rejects these because they
				// are not variable bindings.
				binding=((Name)exp).resolveBinding();
				break;
			}			
		}

		return binding;
	}
}

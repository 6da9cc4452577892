/*
 * Reports static members reached through a variable instead of a type name, in two passes over the
 * compilation unit. The first pass takes the method invocations kept by the modifier filter and
 * reports any receiver that is a plain variable name. The second pass takes every qualified name,
 * such as obj.FIELD, and reports the qualifier when both parts bind to variables and the field is
 * static. Only the method invocation list is filtered; the qualified name list is used as
 * collected.
 */
package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 *         This rule check that Static members should be referred by using 
 *         class name instead of referring them by using object.
 * 
 */

public class RuleAvoidUsingObjectsToAccessStaticMembers extends AbstractAnalysisRule {

	/**
	 * The arguments are passed to ModifierRuleFilter unchanged.
	 */
	private static final IRuleFilter MIFILTER = new ModifierRuleFilter(19,true);
	
	@Override
	public void analyze(AnalysisHistory history) {
		//Get the history Id.
        String historyId = history.getHistoryId();

        //Get the history Resource
        CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, 
                "codereview.java.resource");
		
		CompilationUnit cu = resource.getResourceCompUnit();
		
		List<ASTNode> listOfMethodInvocations = 
			resource.getTypedNodeList(cu,ASTNode.METHOD_INVOCATION);		
		
		List<ASTNode> listOfQualifiedNames =
			resource.getTypedNodeList(cu,ASTNode.QUALIFIED_NAME);
		
		//filter method invocations by modifier
		ASTHelper.satisfy(listOfMethodInvocations, MIFILTER);
		
		Iterator<ASTNode> it = listOfMethodInvocations.iterator();
		
		while (it.hasNext()){
			
			MethodInvocation mi = (MethodInvocation)it.next();
			Expression e = mi.getExpression();
			
			//remove parenthesis if any
			e = ASTHelper.removeParenthesis(e);								
			// The receiver is null for unqualified calls such as foo(), and a dotted receiver such
			// as a.b.m() is a QualifiedName, so both are left out of this pass.
			if(e != null && ASTNode.SIMPLE_NAME == e.getNodeType())
			{
				SimpleName sn = (SimpleName) e;
				IBinding ib = sn.resolveBinding();
				// A type name receiver such as Math in Math.abs(x) binds as a TYPE and is not
				// reported; a variable receiver such as obj in obj.staticMethod() binds as a
				// VARIABLE and is.
				if(ib!=null&&ib.getKind()==IBinding.VARIABLE)
				{
					// The marker is placed on the receiver expression, not the whole call.
					resource.generateResultsForASTNode(this, historyId, e);
				}
			}
		}		
		
		Iterator<ASTNode> it1 = listOfQualifiedNames.iterator();
		while(it1.hasNext()){
			QualifiedName qn = (QualifiedName)it1.next();
			// For a.b.c the qualifier is a.b and the name is c.
			Name qnName = qn.getQualifier();
			IBinding qualifier = qnName.resolveBinding();
			IBinding name = qn.getName().resolveBinding();
			// Unresolved bindings come back null, and those names are skipped.
			if(qualifier!=null&&name!=null)
			if (qualifier.getKind() == IBinding.VARIABLE && name.getKind() == IBinding.VARIABLE) {
				// A VARIABLE kind binding is an IVariableBinding, which makes this cast valid.
				IVariableBinding iv = (IVariableBinding) name;
				if(iv!=null&&Modifier.isStatic(iv.getModifiers())) {
					// The qualifier is reported, so the marker lands on the object reference used
					// to reach the static field.
					resource.generateResultsForASTNode(this, historyId, qnName);
				}
			}
		}
	}
}

/*
 * Reports each argument of a call made through a java.sql.Statement when that argument is a string
 * literal, or a String-typed name, field access or method call that lacks the final modifier. Each
 * argument found is reported as its own result node.
 */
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
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;

public class RuleStatementConstantStringSQL extends AbstractAnalysisRule {
	
	private static final String   SQL                   = "java.sql.Statement";                                                 //$NON-NLS-1$    	
	private static final String   STRING                = "java.lang.String";                                                   //$NON-NLS-1$
	
    private static final IRuleFilter MIFILTER = new ParameterTypeRuleFilter(STRING, true);

	
	public void analyze(AnalysisHistory hstry) {
		String historyId = hstry.getHistoryId();
		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		
		List<ASTNode> miList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
		ASTHelper.satisfy(miList, MIFILTER);
		
		for(Iterator<ASTNode> i=miList.iterator();i.hasNext();) {
			MethodInvocation mi = (MethodInvocation)i.next();
			Expression exp = mi.getExpression();
			// Calls with no receiver, such as an unqualified executeQuery(sql) inside a Statement
			// subclass, are skipped entirely.
			if (exp != null) {
				ITypeBinding bindingExp = exp.resolveTypeBinding();
				ITypeBinding bindingMi = mi.resolveTypeBinding();
				
				// Either side is enough: stmt.executeQuery(q) matches through its receiver, and a
				// call whose result type is a Statement matches through bindingMi even when its
				// receiver is not one.
				boolean belongToSql = (bindingExp != null && ASTHelper.instanceOf(bindingExp, SQL))
									|| (bindingMi != null && ASTHelper.instanceOf(bindingMi, SQL));
					
				if (belongToSql) {
					
					List<?> argsList = mi.arguments(); //arguments in the method, eg query
				
					for (Iterator<?> it = argsList.iterator();it.hasNext();){
						ASTNode node = (ASTNode) it.next(); //argument
						
						// Stays 0 (no final bit), and typeBinding stays null, whenever the
						// argument kind is not handled below or its binding does not resolve.
						int modifiers = 0;
						int nodeType = node.getNodeType(); //argument type
						ITypeBinding typeBinding = null;
						
						switch(nodeType) {
							case ASTNode.SIMPLE_NAME:
							case ASTNode.QUALIFIED_NAME:
								if (((Name)node).resolveBinding() == null) break;
								typeBinding = ((Name)node).resolveTypeBinding();
								modifiers = ((Name)node).resolveBinding().getModifiers();
								break;
							case ASTNode.FIELD_ACCESS:
								if (((FieldAccess)node).getName().resolveBinding() == null) break;
								typeBinding = ((FieldAccess)node).resolveTypeBinding();
								modifiers = ((FieldAccess)node).getName().resolveBinding().getModifiers();
								break;
							case ASTNode.METHOD_INVOCATION:
								if (((MethodInvocation)node).resolveMethodBinding() == null) break;
								typeBinding = ((MethodInvocation)node).resolveTypeBinding();
								// For a call argument the method's own modifiers are read, so
								// buildSql() is reported unless that method is final.
								modifiers = ((MethodInvocation)node).resolveMethodBinding().getModifiers();
								break;
							default:
								break;
						}
					
						// Example: with a non-final String q, stmt.execute(q) reports q, while
						// final String q does not; a literal such as stmt.execute("SELECT 1") is
						// reported whatever the modifiers.
						if ((ASTHelper.instanceOf(typeBinding, STRING) && !Modifier.isFinal(modifiers)) 
						|| nodeType == ASTNode.STRING_LITERAL) {
							
							resource.generateResultsForASTNode(this, historyId, node);//recommend to declare it as final variable
							
						}
					}
				}
			}
		}
	}
}

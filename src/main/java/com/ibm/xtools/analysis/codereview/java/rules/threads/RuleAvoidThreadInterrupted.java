/*
 * Reports every zero-argument call named interrupted in the compilation unit whose receiver, once
 * parentheses are removed, is the name Thread or java.lang.Thread. Unlike
 * RuleAvoidCurrentThreadInterrupt, it is not limited to run() methods or Runnable types. The match
 * uses the name text, not bindings.
 */
package com.ibm.xtools.analysis.codereview.java.rules.threads;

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
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;

public class RuleAvoidThreadInterrupted extends AbstractAnalysisRule {

    private static final String INTERRUPTED = "interrupted"; //$NON-NLS-1$
    private static final String THREAD = "Thread"; //$NON-NLS-1$
    private static final String JAVA_LANG_THREAD = "java.lang.Thread"; //$NON-NLS-1$
    private static final IRuleFilter[] MIFILTER = { new MethodNameRuleFilter(INTERRUPTED, true),
                                                    new ParameterCountRuleFilter(0, true)
                                                  };

    public void analyze(AnalysisHistory history) {

        String historyID = history.getHistoryId();
        CodeReviewResource resource = 
            (CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource");

        List<ASTNode> miList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);
        
        // get methods 'interrupted' which take no parameters
        ASTHelper.satisfy(miList, MIFILTER);

        Iterator<ASTNode> miIt = miList.iterator();
        while (miIt.hasNext()) {
            MethodInvocation mi = (MethodInvocation)miIt.next();

            // looking for Thread.interrupted() probably in run()
            ASTNode miExp = ASTHelper.removeParenthesis(mi.getExpression());

            // An unqualified interrupted(), for instance inside a Thread subclass, has a null
            // receiver and is not reported.
            if (miExp != null) {
                int type = miExp.getNodeType();  
                // The expression is a name 
                if (miExp !=null && (type == ASTNode.SIMPLE_NAME || type == ASTNode.QUALIFIED_NAME)) {
                    String name = ((Name)miExp).getFullyQualifiedName();
                    // getFullyQualifiedName gives the name as written, e.g. java.lang.Thread for
                    // the qualified form, so a user type also called Thread matches too.
                    if (THREAD.equals(name) || JAVA_LANG_THREAD.equals(name)) {
                        resource.generateResultsForASTNode(this, historyID, mi);
                    }
                }
            }
        }
    }
}

/*
 * Reports wait calls whose receiver type passes ASTHelper.instanceOf for
 * java.util.concurrent.locks.Condition and whose resolved method is declared by java.lang.Object.
 * In other words, it catches monitor waits made on a Condition object. Candidates are all wait
 * invocations in the compilation unit, narrowed in place by name.
 */
package com.ibm.xtools.analysis.codereview.java.rules.threads;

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
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * simpleName.wait method invocation where simpleName is of type
 * java.util.concurrent.locks.Condition
 * 
 * e.g.
 * Condition c1;
 * c1.wait();
 * 
 */
public class RuleAvoidMonitorWaitOnCondition extends AbstractAnalysisRule {

    private static final String OBJECT = "java.lang.Object"; //$NON-NLS-1$
    private static final String CONDITION = "java.util.concurrent.locks.Condition"; //$NON-NLS-1$
    private static final String WAIT = "wait"; //$NON-NLS-1$
    /**
     * Only the name is filtered, so wait(), wait(long) and wait(long, int) are all candidates.
     */
    private static final IRuleFilter[] MIFILTER = { new MethodNameRuleFilter(WAIT, true) };

    public void analyze(AnalysisHistory history) {

        String historyID = history.getHistoryId();
        CodeReviewResource resource = 
            (CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource");

        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION);

        // get methods named 'wait'
        ASTHelper.satisfy(list, MIFILTER);

        Iterator<ASTNode> it = list.iterator();
        while (it.hasNext()) {

            MethodInvocation mi = (MethodInvocation) it.next();

            // A null receiver means an unqualified wait() on this, and that case is never
            // reported; nor is a call whose method does not resolve.
            Expression exp = ASTHelper.removeParenthesis(mi.getExpression());

            if (exp != null && mi.resolveMethodBinding() != null) {
                // The declaring class separates Object's wait from a method named wait declared on
                // a Condition implementation or subinterface. Only the java.lang.Object one is
                // reported.
                String miClassName = mi.resolveMethodBinding().getDeclaringClass().getQualifiedName();
                // Parentheses were stripped from exp first, so ((c)).wait() is judged by the type
                // of c.
                if (ASTHelper.instanceOf(exp.resolveTypeBinding(), CONDITION)
                        && OBJECT.equals(miClassName)) {
                    // The whole invocation, receiver included, is reported.
                    resource.generateResultsForASTNode(this, historyID, mi);
                }
            }
        }
    }
}

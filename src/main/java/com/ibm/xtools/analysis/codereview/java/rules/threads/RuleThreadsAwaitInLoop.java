/*
 * Reports each call to await on java.util.concurrent.locks.Condition that is not inside a while or
 * do statement. analyze reads the CodeReviewResource stored under the history id, then runs
 * findMatch once for each named type declaration and once for each anonymous class declaration in
 * the compilation unit. findMatch narrows that class's method invocations with three filters and
 * reports every remaining call that has no loop ancestor.
 */
package com.ibm.xtools.analysis.codereview.java.rules.threads;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.EnclosingNodeRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RuleThreadsAwaitInLoop extends AbstractAnalysisRule {

    /** Declaring class */
    private final static String DECLARING_CLASS = "java.util.concurrent.locks.Condition"; //$NON-NLS-1$

    /** Declaring class method name */
    private final static String AWAIT = "await"; //$NON-NLS-1$

    /** First possible enclosing parent element */
    private final static String PARENT_TYPE1 = "org.eclipse.jdt.core.dom.WhileStatement"; //$NON-NLS-1$
    /**
     * Only these two statement types count as a loop, so an await whose only enclosing loop is a
     * for statement is still reported.
     */
    private final static String PARENT_TYPE2 = "org.eclipse.jdt.core.dom.DoStatement"; //$NON-NLS-1$


    /**
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
     */
    public void analyze(AnalysisHistory history) {

        String historyId = history.getHistoryId();
        // This property must hold the CodeReviewResource for this history id, or the cast fails
        // before any scan.
        CodeReviewResource resource = (CodeReviewResource)this.getProvider().
        getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$

        CompilationUnit cu = resource.getResourceCompUnit();
        //Select types so we can eliminate anonymous types too
        List<ASTNode> list = resource.getTypedNodeList(cu, ASTNode.TYPE_DECLARATION);
        Iterator<ASTNode> it = list.iterator();
        while (it.hasNext()) {
            findMatch(historyId, resource, (TypeDeclaration)it.next());
        }
        // Anonymous classes are not TypeDeclaration nodes, so they need their own pass; each cast
        // is valid only because each list holds just the node type it was queried for.
        list = resource.getTypedNodeList(cu, ASTNode.ANONYMOUS_CLASS_DECLARATION);
        it = list.iterator();
        while (it.hasNext()) {
            findMatch(historyId, resource, (AnonymousClassDeclaration)it.next());
        }
    }

    /**
     * Search inside parent for matches
     * @param historyId
     * @param resource
     * @param parent
     */
    private void findMatch(String historyId, CodeReviewResource resource, ASTNode parent) {

        // A new filter list is built for each parent because the enclosing-node filter is tied to
        // that parent.
        List<IRuleFilter> miFilters = new ArrayList<IRuleFilter>(3); //There are 3 filters
        miFilters.add(new DeclaringClassRuleFilter(DECLARING_CLASS, true));
        miFilters.add(new MethodNameRuleFilter(AWAIT, true));
        //Ensure MethodInvocation is within code we are searching
        miFilters.add(new EnclosingNodeRuleFilter(parent, true));
        List<ASTNode> methodInvocationList = resource.getTypedNodeList(parent, ASTNode.METHOD_INVOCATION);
        ASTHelper.satisfy(methodInvocationList, miFilters);
        // The list iterated here is the one passed to satisfy, so only invocations that pass all
        // three filters reach the loop check.
        Iterator<ASTNode> it = methodInvocationList.iterator();
        while (it.hasNext()) {
            MethodInvocation mi = (MethodInvocation)it.next();

            //Call is not OK unless it is within a while or do statement
            if(!(ASTHelper.isInParentOfType(mi, PARENT_TYPE1, parent) ||
                    ASTHelper.isInParentOfType(mi, PARENT_TYPE2, parent) )){
                // Results are attached to the invocation node itself, one per call that has no
                // while or do ancestor.
                resource.generateResultsForASTNode(this, historyId, mi);
            }
        }
    }
}

/*
 * Reports synchronized statements whose lock expression resolves to exactly
 * java.util.concurrent.locks.Lock, placing the result on that expression.
 */
package com.ibm.xtools.analysis.codereview.java.rules.threads;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.SynchronizedStatement;

/**
 * Directly performing explicit synchronization work on locks where locks and waiting 
 * must be managed using their respective lock and condition objects.
 * 
 * e.g. synchronized(lock) {lock.notifyAll();}
 * 
 */
public class RuleAvoidSynchronizationOnLock extends AbstractAnalysisRule {

    private static final String LOCK = "java.util.concurrent.locks.Lock"; //$NON-NLS-1$

    public void analyze(AnalysisHistory history) {

        String historyID = history.getHistoryId();
        CodeReviewResource resource = 
            (CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource");

        // all SynchronizedStatements
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SYNCHRONIZED_STATEMENT);

        Iterator<ASTNode> it = list.iterator();
        while (it.hasNext()) {

            SynchronizedStatement ss = (SynchronizedStatement) it.next();
            Expression exp = ss.getExpression(); // e.g. 'lock' in synchronized(lock)
           
            if (exp != null) {
                ITypeBinding b = exp.resolveTypeBinding();
                // The qualified name must equal the interface name itself. A variable typed as
                // ReentrantLock or another implementing class is therefore not reported, and an
                // unresolved type, which gives a null binding, is skipped.
                if (b != null && LOCK.equals(b.getQualifiedName())) {
                    // The result goes on the lock expression, not on the whole synchronized
                    // statement.
                    resource.generateResultsForASTNode(this, historyID, exp);
                }
            }
        }
    }
}

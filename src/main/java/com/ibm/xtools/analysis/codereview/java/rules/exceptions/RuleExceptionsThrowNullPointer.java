/*
 * Reports the thrown expression of each throw statement in the compilation unit whose type binding
 * ASTHelper.instanceOf matches against java.lang.NullPointerException.
 */
package com.ibm.xtools.analysis.codereview.java.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ThrowStatement;

public class RuleExceptionsThrowNullPointer extends AbstractAnalysisRule {

    /**
     * This fully qualified name is passed to ASTHelper.instanceOf as the type to test against.
     */
    private static final String NULLPOINTER = "java.lang.NullPointerException";//$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
     */
    public void analyze(AnalysisHistory history) {
        String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource");//$NON-NLS-1$
        // Throw statements from anywhere in the unit are checked, with no filtering by enclosing
        // method or type.
        List<ASTNode> listOfThrows = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.THROW_STATEMENT);
        Iterator<ASTNode> it = listOfThrows.iterator();
        while (it.hasNext()) {
            ThrowStatement tStmt = (ThrowStatement) it.next();
            // For throw new NullPointerException(), this is the instance creation expression, and
            // that expression, not the statement, becomes the reported node.
            Expression exp = tStmt.getExpression();
            if (ASTHelper.instanceOf(exp.resolveTypeBinding(), NULLPOINTER))
                resource.generateResultsForASTNode(this, historyID, exp);
        }
    }
}

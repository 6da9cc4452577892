/*
 * Reports the thrown expression of each throw statement in the compilation unit whose resolved
 * type ASTHelper.instanceOf matches against java.lang.Error.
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
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.ThrowStatement;

public class RuleExceptionsThrowJavaLangError extends AbstractAnalysisRule {

    private static final String JAVA_LANG_ERROR = "java.lang.Error";//$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
     */
    public void analyze(AnalysisHistory history) {
        String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource");//$NON-NLS-1$
        // Throw statements are taken from the whole unit, whichever method or type holds them.
        List<ASTNode> listOfThrows = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.THROW_STATEMENT);
        Iterator<ASTNode> it = listOfThrows.iterator();
        while (it.hasNext()) {
            ThrowStatement tStmt = (ThrowStatement) it.next();
            Expression exp = tStmt.getExpression();
            // The binding is null when the thrown type cannot be resolved, and such statements are
            // skipped.
            ITypeBinding tb = exp.resolveTypeBinding();
            // The result is attached to the thrown expression, for example new Error("x"), and not
            // to the whole throw statement.
            if (tb != null && ASTHelper.instanceOf(tb, JAVA_LANG_ERROR))
                resource.generateResultsForASTNode(this, historyID, exp);
        }
    }
}

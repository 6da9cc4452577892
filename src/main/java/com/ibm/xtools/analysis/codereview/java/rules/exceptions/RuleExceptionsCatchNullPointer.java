/*
 * Reports the exception declaration of each catch clause whose caught type resolves to a binding
 * that ASTHelper.instanceOf matches against java.lang.NullPointerException. Catch clauses are
 * reached through the try statements of the compilation unit rather than collected directly.
 */
package com.ibm.xtools.analysis.codereview.java.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.Type;

public class RuleExceptionsCatchNullPointer extends AbstractAnalysisRule {

    private static final String NULLPOINTER = "java.lang.NullPointerException";//$NON-NLS-1$

    /**
     * Needed because catchClauses returns a raw List, so each element is cast to CatchClause one
     * at a time.
     */
    @SuppressWarnings("unchecked")
    public void analyze(AnalysisHistory history) {
        String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource");//$NON-NLS-1$
        List<ASTNode> listOfTrys = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TRY_STATEMENT);
        Iterator<ASTNode> it = listOfTrys.iterator();
        while (it.hasNext()) {
            TryStatement ts = (TryStatement) it.next();
            List listOfCatches = ts.catchClauses();
            Iterator it1 = listOfCatches.iterator();
            while (it1.hasNext()) {
                CatchClause cc = (CatchClause) it1.next();
                SingleVariableDeclaration svd = cc.getException();
                Type ty = svd.getType();
                // A catch type that cannot be resolved yields a null binding, and that clause is
                // skipped rather than reported.
                ITypeBinding tb = ty.resolveBinding();
                // The report goes on the variable declaration, which covers both the caught type
                // and the variable's name.
                if (tb != null && ASTHelper.instanceOf(tb, NULLPOINTER))
                    resource.generateResultsForASTNode(this, historyID, svd);
            }
        }
    }
}

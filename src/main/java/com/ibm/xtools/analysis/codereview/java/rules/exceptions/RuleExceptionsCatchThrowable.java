/*
 * Walks every catch clause gathered directly from the compilation unit. Each one is judged by
 * comparing the qualified name of its declared exception's binding against a single fixed name.
 */
package com.ibm.xtools.analysis.codereview.java.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

/**
 * Reports the declared exception of each catch clause whose type is java.lang.Throwable itself.
 */
public class RuleExceptionsCatchThrowable extends AbstractAnalysisRule {

    /**
     * Compared with String.equals against getQualifiedName, so the text must be the exact fully
     * qualified name.
     */
    private static final String THROWABLE = "java.lang.Throwable";
    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
     */
    public void analyze(AnalysisHistory history) {
        String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource");//$NON-NLS-1$
        List<ASTNode> listOfCatches = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.CATCH_CLAUSE);
        Iterator<ASTNode> it1 = listOfCatches.iterator();
        while (it1.hasNext()) {
            CatchClause cc = (CatchClause) it1.next();
            // An unresolved type gives a null binding, and the guard below treats that as no
            // match; the binding is resolved twice, once for the check and once for the name.
            SingleVariableDeclaration svd = cc.getException();
            // Every caught type is a Throwable, so only Throwable itself is matched.
            if (svd.getType().resolveBinding() != null && THROWABLE.equals(svd.getType().resolveBinding().getQualifiedName())){
                // Example: catch (Throwable t) is reported here, while catch (Exception e) fails
                // the name test even though Exception extends Throwable.
                resource.generateResultsForASTNode(this, historyID, svd);
            }
        }
    }
}

/*
 * Reports the body of each catch clause, reached through every try statement in the compilation
 * unit, when that body has no statements or when all of its own statements are empty statements.
 */
package com.ibm.xtools.analysis.codereview.java.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.TryStatement;

public class RuleNeverHaveEmptyCatchBlocks extends AbstractAnalysisRule {

    /**
     * catchClauses and statements return raw lists, which is why the casts here are unchecked.
     */
    @SuppressWarnings("unchecked")
    public void analyze(AnalysisHistory history) {
        String historyId = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
        List<ASTNode> listOfTrys = resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.TRY_STATEMENT);
        Iterator<ASTNode> it = listOfTrys.iterator();
        while (it.hasNext()) {
            TryStatement ts = (TryStatement)it.next();
            List listOfCatches = ts.catchClauses();
            Iterator it1 = listOfCatches.iterator();
            while (it1.hasNext()) {
                CatchClause cc = (CatchClause) it1.next();
                Block ccBody = cc.getBody();
                List l = ccBody.statements();
                // A body written as {} has no statements and is reported at once.
                if (l.isEmpty()){
                    resource.generateResultsForASTNode(this, historyId, ccBody);
                }
                else {
                    // retainAll below compares with equals, which ASTNode keeps as identity, so
                    // only this body's own statement nodes survive.
                    List<ASTNode> emptyStmtList = resource.getTypedNodeList(ccBody, ASTNode.EMPTY_STATEMENT);
                    // Only the body's own statements count, not empty ones nested in them.
                    emptyStmtList.retainAll(l);
                    // Example: a body of ";;" has two statements and both are kept, so 2 equals 2
                    // and it is reported; a body of "foo(); ;" keeps one of two and is not
                    // reported.
                    if (emptyStmtList.size() == l.size()) {
                        // catch block only contains empty statements
                        resource.generateResultsForASTNode(this, historyId, ccBody);
                    }
                }
            }
        }
    }
}

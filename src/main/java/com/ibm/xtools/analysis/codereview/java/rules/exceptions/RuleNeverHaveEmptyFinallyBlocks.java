/*
 * Reports the finally block of each try statement in the compilation unit when the block is empty
 * or holds a single empty statement, and CatchBlockUtil.doesNodeHaveComment returns false for it.
 * The two checks cover different sizes, zero and one, so a block is reported at most once.
 */
package com.ibm.xtools.analysis.codereview.java.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.xtools.analysis.codereview.java.rules.exceptions.util.CatchBlockUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.TryStatement;

public class RuleNeverHaveEmptyFinallyBlocks extends AbstractAnalysisRule {

    public void analyze(AnalysisHistory history) {
        String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource"); //$NON-NLS-1$
        List<ASTNode> listOfTrys = resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.TRY_STATEMENT);
        Iterator<ASTNode> it = listOfTrys.iterator();
        while (it.hasNext()) {
            TryStatement ts = (TryStatement)it.next();
            Block finallyBlock = ts.getFinally();            
            // A try statement without a finally clause gives null from getFinally and is skipped.
            if (finallyBlock != null){
                // Both checks below read the size of this list, so a block with two or more
                // statements, even two empty ones such as ";;", is never reported.
                List l = finallyBlock.statements();
                // empty finally block
                if (l.isEmpty() && !CatchBlockUtil.doesNodeHaveComment(finallyBlock)){                        
                    resource.generateResultsForASTNode(this, historyID, finallyBlock);
                }
                // finally block contains only one statement
                if (l.size() == 1 && !CatchBlockUtil.doesNodeHaveComment(finallyBlock)){                       
                    // excluding those with comments
                    List<ASTNode> emptyStmtList = resource.getTypedNodeList(finallyBlock, ASTNode.EMPTY_STATEMENT, false);
                    // Example: in finally { ; }, the one statement is empty, so this count is 1
                    // and the block is reported; finally { close(); } gives 0 and is not reported.
                    if (emptyStmtList.size() == 1) {
                        // finally block only contains a empty statement
                        resource.generateResultsForASTNode(this, historyID, finallyBlock);
                    }
                }
            }
        }
    }

}

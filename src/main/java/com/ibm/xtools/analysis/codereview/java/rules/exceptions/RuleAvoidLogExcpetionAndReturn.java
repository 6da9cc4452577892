package com.ibm.xtools.analysis.codereview.java.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CatchClause;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * Reports a catch clause that calls log on a receiver matching java.util.logging.Logger and that
 * also contains a return statement anywhere inside it.
 */
public class RuleAvoidLogExcpetionAndReturn extends AbstractAnalysisRule {

    private static final IRuleFilter MIFILTER = new MethodNameRuleFilter("log", true); //$NON-NLS-1$
    private static final String LOGGER = "java.util.logging.Logger";//$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
     */
    public void analyze(AnalysisHistory history) {
        String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource");//$NON-NLS-1$
        // Get all of the CatchClauses
        List<ASTNode> listOfCC = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.CATCH_CLAUSE);
        Iterator<ASTNode> it = listOfCC.iterator();
        while (it.hasNext()) {
            CatchClause cc = (CatchClause) it.next();
            // Get all log() methods AND return statements in each CatchClause
            List<ASTNode> miList = resource.getTypedNodeList(cc, ASTNode.METHOD_INVOCATION);
            ASTHelper.satisfy(miList, MIFILTER);
            // Only the size of this list is used, so one return counts the same as several.
            List<ASTNode> returnList = resource.getTypedNodeList(cc, ASTNode.RETURN_STATEMENT);
            // For each log() method in this CatchClause...
            Iterator<ASTNode> it2 = miList.iterator();
            while (it2.hasNext()) {
                MethodInvocation mi = (MethodInvocation) it2.next();
                // ...if the Logger is being used and this CatchClause contains a return statement, generate result
                // Get the object that is referencing the log() method
                Expression exp = mi.getExpression();
                // A log call with no receiver has no expression and is skipped, even inside a
                // Logger subclass.
                if (exp != null) {
                    ITypeBinding tb = exp.resolveTypeBinding();
                    if (tb != null && ASTHelper.instanceOf(tb, LOGGER) && returnList.size() > 0) {
                        // The first qualifying log call reports the clause; the loop stops there so
                        // a clause with two such calls is reported once.
                        resource.generateResultsForASTNode(this, historyID, cc);
                        break;
                    }
                }
            }
        }
    }
}

/*
 * Flags each method declaration in the compilation unit whose number of throw statements is
 * greater than the rule's COUNT parameter, and reports at the method's name. The parameter is
 * parsed once, before any method is visited, so a value that cannot be parsed leaves the whole
 * unit without results.
 */
package com.ibm.xtools.analysis.codereview.java.rules.exceptions;

import com.ibm.icu.text.NumberFormat;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.logging.Log;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.text.ParseException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;

public class RuleExceptionsAbuseControlFlow extends AbstractAnalysisRule {

    /** Count **/
    private static final String COUNT = "COUNT";//$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
     */
    public void analyze(AnalysisHistory history) {
        String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource");//$NON-NLS-1$
        CompilationUnit cu = resource.getResourceCompUnit();
        int count = 0;

        try {
            // The locale's number format reads the parameter text, and intValue drops any
            // fraction, so "2.7" gives a limit of 2.
            count = NumberFormat.getNumberInstance().parse(getParameter(COUNT).getValue()).intValue();
            List<ASTNode> mdList = resource.getTypedNodeList(cu, ASTNode.METHOD_DECLARATION);
            Iterator<ASTNode> it = mdList.iterator();
            while (it.hasNext()) {
                MethodDeclaration md = (MethodDeclaration) it.next();
                List<ASTNode> throwList = resource.getTypedNodeList(md, ASTNode.THROW_STATEMENT);
                // The test is strict: with COUNT 3, a method holding 4 throw statements is
                // reported and one holding 3 is not.
                if (throwList.size() > count)
                    resource.generateResultsForASTNode(this, historyID, md.getName());
            }

        } catch (ParseException e) {
            // A parse failure is logged and analyze then returns with nothing reported.
            Log.severe("", e); //$NON-NLS-1$
        }
    }
}

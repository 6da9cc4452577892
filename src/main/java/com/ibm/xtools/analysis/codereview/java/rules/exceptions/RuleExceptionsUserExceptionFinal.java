/*
 * Reports the name of each type declaration in the compilation unit that passes the modifier
 * filter and whose binding ASTHelper.instanceOf matches against java.lang.Exception. The return
 * value of satisfy is not used, so the list is narrowed in place, and the binding test then runs
 * only on the declarations that remain.
 */
package com.ibm.xtools.analysis.codereview.java.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RuleExceptionsUserExceptionFinal extends AbstractAnalysisRule {

    /**
     * Applied to the type declaration list before any binding is resolved, so a declaration this
     * filter rejects is never checked against Exception.
     */
    private static final IRuleFilter MODIFIER_FILTER = new ModifierRuleFilter(12, false);
    private static final String EXCEPTION = "java.lang.Exception";//$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
     */
    public void analyze(AnalysisHistory history) {
        String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource");//$NON-NLS-1$
        List<ASTNode> listOfTypeDec = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
        // Get all of the TypeDeclarations, filtered by their modifiers
        ASTHelper.satisfy(listOfTypeDec, MODIFIER_FILTER);
        Iterator<ASTNode> it = listOfTypeDec.iterator();
        while (it.hasNext()) {
            TypeDeclaration td = (TypeDeclaration) it.next();
            // For each TypeDeclaration, get its ITypeBinding to see if it holds an Exception
            ITypeBinding tb = td.resolveBinding();
            if (tb != null && ASTHelper.instanceOf(tb, EXCEPTION)) {
                // Only the type's name is marked, so the result sits on the identifier and not on
                // the whole declaration body.
                resource.generateResultsForASTNode(this, historyID, td.getName());
            }
        }
    }
}

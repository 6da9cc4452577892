package com.ibm.xtools.analysis.codereview.java.rules.exceptions;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ThrowStatement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Reports each next method of a type that passes the java.util.Iterator filter when none of its
 * throw statements is judged by ASTHelper.instanceOf to throw java.util.NoSuchElementException.
 */
public class RuleAlwaysThrowExceptionInNext extends AbstractAnalysisRule {

    private static final String EXCEPTION = "java.util.NoSuchElementException";//$NON-NLS-1$
    private static final String ITERATOR = "java.util.Iterator";//$NON-NLS-1$
    private static final String NEXT = "next";//$NON-NLS-1$

    private static final IRuleFilter TDFILTER = new ImplementedInterfaceRuleFilter(ITERATOR, true);
    private static final IRuleFilter MDFILTER = new MethodNameRuleFilter(NEXT, true);

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
     */
    public void analyze(AnalysisHistory history) {
        String historyID = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource");//$NON-NLS-1$
        List<ASTNode> listOfTypeDec = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
        // The return value of satisfy is not used, so the loop below relies on it narrowing
        // listOfTypeDec to the types the filter accepts. The satisfy call on mdList below relies on
        // the same behaviour.
        ASTHelper.satisfy(listOfTypeDec, TDFILTER);
        // Each type's search also enters the types nested in it, so a next method is reported once.
        Set<ASTNode> reported = new HashSet<ASTNode>();
        Iterator<ASTNode> it = listOfTypeDec.iterator();
        while (it.hasNext()) {
            TypeDeclaration td = (TypeDeclaration) it.next();
            List<ASTNode> mdList = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
            ASTHelper.satisfy(mdList, MDFILTER);
            Iterator<ASTNode> mdIt = mdList.iterator();
            while (mdIt.hasNext()) {
                MethodDeclaration md = (MethodDeclaration) mdIt.next();
                List<ASTNode> throwList = resource.getTypedNodeList(md, ASTNode.THROW_STATEMENT);
                // Iterate and validate that one of the throws is a NoSuchElementException
                boolean noSuchElementFlag = true;
                Iterator<ASTNode> throwIt = throwList.iterator();
                // The flag starts true, so a next method with no throw statements at all is
                // reported. The loop stops at the first match.
                while (throwIt.hasNext() && noSuchElementFlag) {
                    ThrowStatement ts = (ThrowStatement) throwIt.next();
                    ITypeBinding b = ts.getExpression().resolveTypeBinding();
                    // A throw whose expression type does not resolve can never clear the flag.
                    if (b != null && ASTHelper.instanceOf(b, EXCEPTION)) {
                        noSuchElementFlag = false;
                    }
                }
                // If we didn't find a NoSuchElementException
                if (noSuchElementFlag && reported.add(md)) {
                    // The result is attached to the method name, not to the whole declaration.
                    resource.generateResultsForASTNode(this, historyID, md.getName());
                }
            }
        }
    }
}

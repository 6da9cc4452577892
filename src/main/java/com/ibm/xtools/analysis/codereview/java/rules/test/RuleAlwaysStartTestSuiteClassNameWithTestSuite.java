/*
 * Reports junit.framework.TestSuite subclasses whose simple name does not begin with "TestSuite".
 * analyze lists the unit's type declarations, keeps those the superclass filter accepts, and marks
 * the name node of each one whose identifier fails the prefix test.
 */
package com.ibm.xtools.analysis.codereview.java.rules.test;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.SuperClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Always start test suite class name with TestSuite. 
 */
public class RuleAlwaysStartTestSuiteClassNameWithTestSuite extends AbstractAnalysisRule
{
    
    /**
     * One-element filter array selecting declarations whose superclass is
     * junit.framework.TestSuite.
     */
    private static final IRuleFilter[] TDFILTER =  {new SuperClassRuleFilter("junit.framework.TestSuite", true) };
    /**
     * Required name prefix, compared case-sensitively.
     */
    private static final String TESTSUITE = "TestSuite";
    
    /* (non-Javadoc)
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
     */
    public void analyze(AnalysisHistory history)
    {
        String historyId = history.getHistoryId();

        CodeReviewResource resource = (CodeReviewResource)
                getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
        
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
        // Narrows the list in place, so the loop only sees TestSuite subclasses.
        ASTHelper.satisfy(list, TDFILTER);

        Iterator<ASTNode> it = list.iterator();
        
        while (it.hasNext())
        {
            TypeDeclaration td = (TypeDeclaration) it.next();
            SimpleName tdName = td.getName();
            String className = tdName.getIdentifier();
            // startsWith is a case-sensitive prefix test: "TestSuiteAll" passes, while
            // "MyTestSuite" and "TestsuiteAll" are reported.
            if (!className.startsWith(TESTSUITE))
                resource.generateResultsForASTNode(this, historyId, tdName); 
                
        }
    }
}

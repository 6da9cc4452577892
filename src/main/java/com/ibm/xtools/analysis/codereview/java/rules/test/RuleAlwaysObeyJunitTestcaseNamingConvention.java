/*
 * Reports junit.framework.TestCase subclasses whose simple class name does not fully match the
 * regular expression in the "pattern" parameter. analyze lists the unit's type declarations, keeps
 * those the superclass filter accepts, and for each one compiles the pattern and tests the
 * identifier, marking the name node of any class that fails.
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Always obey JUnit Testcase naming conventions.
 */
public class RuleAlwaysObeyJunitTestcaseNamingConvention extends AbstractAnalysisRule
{
    private static final IRuleFilter TDFILTER = new SuperClassRuleFilter("junit.framework.TestCase", true); //$NON-NLS-1$
    /**
     * Key of the rule parameter holding the regular expression.
     */
    private static final String PATTERN = "pattern";             //$NON-NLS-1$

    /* (non-Javadoc)
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
     */
    public void analyze(AnalysisHistory history)
    {
        String historyId = history.getHistoryId();

        CodeReviewResource resource = (CodeReviewResource)
                getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
        
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
        // Only types accepted as TestCase subclasses are checked; other classes may have any name.
        ASTHelper.satisfy(list, TDFILTER);

        Iterator<ASTNode> it = list.iterator();
        while (it.hasNext())
        {
            TypeDeclaration td = (TypeDeclaration) it.next();
            SimpleName className = td.getName();
            
            // Compiled anew for each type from the current parameter value; an invalid expression
            // makes Pattern.compile throw PatternSyntaxException.
            Pattern namePattern = Pattern.compile(getParameter(PATTERN).getValue());
            Matcher matcher = namePattern.matcher(className.getIdentifier());
                
            // matches() needs the whole identifier to match: with "Test.*", "TestFoo" passes and
            // "FooTest" is reported.
            if (!matcher.matches())
            {
                resource.generateResultsForASTNode(this, historyId, className);
            }
        }
    }
}

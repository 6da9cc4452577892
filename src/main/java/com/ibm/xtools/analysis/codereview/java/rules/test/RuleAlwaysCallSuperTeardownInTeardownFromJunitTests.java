/*
 * Reports tearDown methods in junit.framework.TestCase subclasses that make no super.tearDown()
 * call. analyze lists the unit's type declarations, keeps those the superclass filter accepts,
 * then for each one lists its methods named tearDown. Each such method is searched for super
 * method invocations named tearDown; if none is found the method name is reported once, with a
 * shared set stopping a second report when a nested class's method is reached again through its
 * enclosing class.
 */
package com.ibm.xtools.analysis.codereview.java.rules.test;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.SuperClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Always Call super.tearDown in tearDown From a JUnit TestCase
 */
public class RuleAlwaysCallSuperTeardownInTeardownFromJunitTests extends AbstractAnalysisRule
{
        
    /**
     * Narrows the type list to declarations with junit.framework.TestCase as superclass.
     */
    private static final IRuleFilter TDFILTERS =  new SuperClassRuleFilter("junit.framework.TestCase", true); //$NON-NLS-1$

    /**
     * One filter serves twice: on method declarations and on the super method invocations inside
     * them.
     */
    private static final IRuleFilter METHOD_NAME_FILTERS = new MethodNameRuleFilter("tearDown", true);               //$NON-NLS-1$
    
    @Override
    public void analyze(AnalysisHistory history)
    {
        String historyId = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource)
            getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
       
        List<ASTNode> listOfTypes = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
        ASTHelper.satisfy(listOfTypes, TDFILTERS);

        Iterator<ASTNode> it = listOfTypes.iterator();
        // A method of a nested test class is listed under the enclosing test class too.
        Set<ASTNode> reported = new HashSet<ASTNode>();
        
        while (it.hasNext())
        {

            TypeDeclaration td = (TypeDeclaration) it.next();
            List<ASTNode> listOfMd = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
            // Of the type's methods only those named tearDown are kept.
            ASTHelper.satisfy(listOfMd, METHOD_NAME_FILTERS);
            
           Iterator<ASTNode> it1 = listOfMd.iterator();
           while (it1.hasNext())
           {
               MethodDeclaration md = (MethodDeclaration) it1.next();
               // A SuperMethodInvocation is never a direct child of a method, so this search
               // reaches into the body; a call anywhere it finds satisfies the rule.
               List<ASTNode> listOfSmi = resource.getTypedNodeList(md, ASTNode.SUPER_METHOD_INVOCATION);
               ASTHelper.satisfy(listOfSmi, METHOD_NAME_FILTERS);
               
               // Set.add returns false for a method already seen, so the second listing adds no
               // result; add runs only after the empty check, so compliant methods are never
               // stored.
               if (listOfSmi.isEmpty() && reported.add(md))
                   resource.generateResultsForASTNode(this, historyId, md.getName()); 
           }
        }
    }
    
}

/*
 * Reports setUp methods in junit.framework.TestCase subclasses that have no super.setUp() call.
 * analyze keeps the unit's type declarations that pass the superclass filter, lists each type's
 * methods named setUp, and searches each for super method invocations named setUp. A method with
 * none gets one result on its name. A set shared across all types keeps a method reached through
 * both a nested class and its enclosing class from being reported twice.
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
 *  You should always call the superclass setUp method in the setUp method of a JUnit TestCase. 
 */
public class RuleAlwaysCallSupersetupInSetupFromJunitTests extends AbstractAnalysisRule 
{
    
    /**
     * Keeps only type declarations whose superclass the filter matches as
     * junit.framework.TestCase.
     */
    private static final IRuleFilter TDFILTERS =  new SuperClassRuleFilter("junit.framework.TestCase", true); //$NON-NLS-1$

    private static final IRuleFilter MDFILTERS = new MethodNameRuleFilter("setUp", true);               //$NON-NLS-1$
    /**
     * Same name filter as MDFILTERS, held in its own field for the super-call list.
     */
    private static final IRuleFilter SMIFILTERS = new MethodNameRuleFilter("setUp", true);             //$NON-NLS-1$
    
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
            
            // Methods found for td include those of nested classes, which is why the reported set
            // exists.
            List<ASTNode> listOfMd = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
            ASTHelper.satisfy(listOfMd, MDFILTERS);
            
           Iterator<ASTNode> it1 = listOfMd.iterator();
           while (it1.hasNext())
           {
               MethodDeclaration md = (MethodDeclaration) it1.next();
               
               // Gathers super method invocations under md; after the name filter only
               // super.setUp() calls remain, so a call to another super method does not satisfy
               // the rule.
               List<ASTNode> listOfSmi = resource.getTypedNodeList(md, ASTNode.SUPER_METHOD_INVOCATION);
               // In the condition below, reported.add runs only for offending methods and returns
               // false on a repeat, giving one result per method.
               ASTHelper.satisfy(listOfSmi, SMIFILTERS);
               
               //report if there is no super method invocation of setUp()  
               if (listOfSmi.isEmpty() && reported.add(md))
                   resource.generateResultsForASTNode(this, historyId, md.getName()); 
           }
        }
    }
}

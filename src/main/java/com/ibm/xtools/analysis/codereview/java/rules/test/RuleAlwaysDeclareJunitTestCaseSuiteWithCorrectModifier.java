/*
 * Reports suite methods in junit.framework.TestCase subclasses that are not both public and
 * static. analyze keeps the unit's type declarations accepted by the superclass filter, lists each
 * type's methods named suite, and tests each method's modifier bits. A failing method has its name
 * reported once, with a set shared over all types so that a method listed again under an enclosing
 * class yields no second result.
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
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * The JUnit TestCase suite method should always be declared public static.
 */
public class RuleAlwaysDeclareJunitTestCaseSuiteWithCorrectModifier extends AbstractAnalysisRule 
{
    
    /**
     * Narrows the type list to declarations extending junit.framework.TestCase.
     */
    private static final IRuleFilter TDFILTERS =  new SuperClassRuleFilter("junit.framework.TestCase", true); //$NON-NLS-1$

    /**
     * Keeps only methods named suite; a suite method in a class that is not a TestCase subclass is
     * never examined.
     */
    private static final IRuleFilter MDFILTERS = new MethodNameRuleFilter("suite", true);               //$NON-NLS-1$
    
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
            ASTHelper.satisfy(listOfMd, MDFILTERS);
            
           Iterator<ASTNode> it1 = listOfMd.iterator();
           while (it1.hasNext())
           {
               MethodDeclaration md = (MethodDeclaration) it1.next();
               
               // Modifier bit flags of the declaration, tested with the JDT Modifier helpers.
               int modifiers = md.getModifiers();
               
               // Either missing flag triggers a result: "public Test suite()" lacks static and is
               // reported, "static Test suite()" lacks public; "public static Test suite()"
               // passes.
               if ((!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers)) && reported.add(md)) 
                   resource.generateResultsForASTNode(this, historyId, md.getName());   
           }
        }
    }
}

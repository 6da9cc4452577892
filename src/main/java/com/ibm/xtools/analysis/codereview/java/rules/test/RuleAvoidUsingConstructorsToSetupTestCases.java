package com.ibm.xtools.analysis.codereview.java.rules.test;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.xtools.analysis.codereview.java.rules.util.ParentTypeUtil;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Rule looks for constructors of {@code junit.framework.TestCase} subclasses that prepare a test fixture.
 * A constructor is reported unless its body is empty or consists of a single super constructor call.
 */
public class RuleAvoidUsingConstructorsToSetupTestCases extends AbstractAnalysisRule
{
    private static final String TESTCASE = "junit.framework.TestCase";
    /**
     * Keeps only constructors, so ordinary methods of the test class are never examined.
     */
    private static final IRuleFilter[] MDFILTERS = {new ConstructorRuleFilter(true)};
    
    /* (non-Javadoc)
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
     */
    @Override
    public void analyze(AnalysisHistory history)
    {
        String historyId = history.getHistoryId();

        CodeReviewResource resource = (CodeReviewResource) getProvider()
                .getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$

       
        // Get all the Type Declarations from the compilation unit
        List<ASTNode> listOfTypes = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
        
        Iterator<ASTNode> it = listOfTypes.iterator();
        // A method of a nested test class is listed under the enclosing test class too.
        Set<ASTNode> reported = new HashSet<ASTNode>();

        while (it.hasNext())
        {
            TypeDeclaration td = (TypeDeclaration) it.next();
            // The binding is null when it cannot be resolved, and such types are skipped rather
            // than reported.
            ITypeBinding typeBinding = td.resolveBinding();
            
            // If the type is a TestCase or a subclass, get constructors and check their bodies
            if(typeBinding != null && ParentTypeUtil.isChildOfType(typeBinding, TESTCASE))
            {
                // The result is placed on the constructor's name, once for each offending
                // constructor.
                List<ASTNode> listOfConstructors = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
                ASTHelper.satisfy(listOfConstructors, MDFILTERS);            
                
               Iterator<ASTNode> it1 = listOfConstructors.iterator();
               while (it1.hasNext())
               {
                    MethodDeclaration md = (MethodDeclaration) it1.next();
                    
                    Block body = md.getBody();
                    
                    // A declaration with no body is never reported.
                    if(body != null)
                    {
                        List<?> listOfStatements = body.statements();
                        // Reported unless the body is empty or is exactly one super(...) call. A
                        // lone this(...) call, or super(...) followed by any other statement, is
                        // reported.
                        if(!listOfStatements.isEmpty() &&
                            (listOfStatements.size() != 1 || 
                                ((Statement) listOfStatements.get(0)).getNodeType() != ASTNode.SUPER_CONSTRUCTOR_INVOCATION) && reported.add(md))
                        {
                            resource.generateResultsForASTNode(this, historyId, md.getName());
                        }
                    }
                }
            }
        }
    }
}

/*
 * Within each class in the compilation unit, flags field initializers and constructor assignments
 * whose expression contains a name whose type's direct superclass passes ASTHelper.instanceOf
 * against that class. analyze walks the type declarations, then each field fragment's initializer
 * and each assignment inside the methods kept by the constructor filter, and asks foundSub about
 * every right-hand expression. The reported set is shared across all types, so each field or
 * assignment is reported at most once.
 */
package com.ibm.xtools.analysis.codereview.java.rules.initialization;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * This rule checks if initialization to a superclass reference is using a subclass.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RuleAvoidInitializeSuperWithSub extends AbstractAnalysisRule
{
    public void analyze(AnalysisHistory history)
    {
    	String historyID = history.getHistoryId();
    	final CodeReviewResource resource =(CodeReviewResource) getProvider().getProperty(
                   historyID, "codereview.java.resource");
    	CompilationUnit cu = resource.getResourceCompUnit();
           
    	List<ASTNode> list = resource.getTypedNodeList(cu, ASTNode.TYPE_DECLARATION);
    	// Each type's search also enters the types nested in it, and a field is met once per
    	// matching fragment; the set reports each node once.
    	Set<ASTNode> reported = new HashSet<ASTNode>();
    	for (Iterator iter = list.iterator(); iter.hasNext();) 
    	{ 
    		TypeDeclaration td = (TypeDeclaration) iter.next();
    		ITypeBinding binding = td.resolveBinding();
            if(binding != null)
            {	
                // This qualified name of the enclosing type is what foundSub compares each name's
                // superclass against.
                final String superType = binding.getQualifiedName();
                List<ASTNode> fieldList = resource.getTypedNodeList(td, ASTNode.FIELD_DECLARATION);
                for (Iterator iterField = fieldList.iterator(); iterField.hasNext();) 
                {
                    FieldDeclaration fd = (FieldDeclaration) iterField.next();
        		
                    for (Iterator iterFrag = fd.fragments().iterator(); iterFrag.hasNext();) 
                    {
                        VariableDeclarationFragment vdf = (VariableDeclarationFragment) iterFrag.next();
                        // Parentheses are stripped, so (new Sub()) is checked like new Sub(); a
                        // fragment without an initializer gives null and is skipped.
                        Expression expInit = ASTHelper.removeParenthesis(vdf.getInitializer());
                        if(expInit != null){
                            // add runs only after foundSub succeeds, so a field enters the set at
                            // its first matching fragment and is not reported again for later
                            // fragments.
                            if (foundSub(expInit, superType, resource) && reported.add(fd)) 
                            {
                                resource.generateResultsForASTNode(this, historyID, fd);
                            }
                        }
        			}
        		}
        		List<ASTNode> mdList = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
        		// mdList is narrowed in place by a filter built from td; only assignments inside
        		// the methods that remain are searched.
        		ASTHelper.satisfy(mdList, new ConstructorRuleFilter(td, true));
        		for (Iterator iterMethod = mdList.iterator(); iterMethod.hasNext();) 
        		{
        			MethodDeclaration md = (MethodDeclaration) iterMethod.next();
        			List<ASTNode> assignList = resource.getTypedNodeList(md, ASTNode.ASSIGNMENT);
        			for (Iterator iterAssign = assignList.iterator(); iterAssign.hasNext();) 
        			{
        				Assignment a = (Assignment) iterAssign.next();
        				Expression aInit = a.getRightHandSide();
        				if (foundSub(aInit, superType, resource) && reported.add(a)) 
        				{
        					resource.generateResultsForASTNode(this, historyID, a);
        				}
        			}
        		}
            }
    	}	
    }
   
    // Collects every SimpleName inside exp, resolves its type and tests that type's superclass
    // against superType, returning at the first hit. For example, in class Base the initializer
    // new Derived() contains the name Derived, whose type's superclass is Base, so the result is
    // true.
    private boolean foundSub(Expression exp, String superType, CodeReviewResource resource)
    {
    	boolean foundSub = false;
        // A null expression yields false.
        if (exp != null) 
        {
        	List<ASTNode> snList = resource.getTypedNodeList(exp, ASTNode.SIMPLE_NAME);
        	// The !foundSub condition ends the scan as soon as one name matches.
        	for (Iterator snIt = snList.iterator(); snIt.hasNext() && !foundSub;) 
        	{
        		SimpleName sn = (SimpleName) snIt.next();
        		ITypeBinding binding = sn.resolveTypeBinding();
				if (binding != null) 
				{
					if (binding instanceof ITypeBinding) 
					{
						ITypeBinding bindingSuperClass = binding.getSuperclass();
						if (ASTHelper.instanceOf(bindingSuperClass, superType)) 
						{
							foundSub = true;
						}
					}
				}
			}
        }
        return foundSub;
    }
}

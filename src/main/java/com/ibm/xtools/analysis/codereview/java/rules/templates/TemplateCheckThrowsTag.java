/*
 * Checks @throws tags in the Javadoc of methods chosen by the MODIFIER parameter. analyze takes
 * the code review resource for the history id and returns early for "internal" packages unless
 * INCLUDE_INTERNAL is true. It filters the unit's method declarations by modifier alone, then, for
 * each commented method whose text has whitespace right after the opener, hands a copy of the
 * declared thrown types to JavadocParseUtil.parseJavadoc. Any node that call returns is reported.
 */
package com.ibm.xtools.analysis.codereview.java.rules.templates;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.xtools.analysis.codereview.java.rules.javadoc.util.CheckSeeTagUtil;
import com.ibm.xtools.analysis.codereview.java.rules.javadoc.util.JavadocParseUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.Type;

/**
 * The throws tag must not be empty.  
 */
public class TemplateCheckThrowsTag extends AbstractAnalysisRule
{
    /**
     * Tag name passed to JavadocParseUtil.parseJavadoc to say which tag to examine.
     */
    private static final String THROWS_TAG =              "@throws";            //$NON-NLS-1$
    private static final String PUBLIC = "public";                              //$NON-NLS-1$
    private static final String PROTECTED = "protected";                        //$NON-NLS-1$
    private static final String PRIVATE = "private";                            //$NON-NLS-1$
    private static final String MODIFIER = "MODIFIER";                          //$NON-NLS-1$
    private static final String INCLUDE_INTERNAL = "INCLUDE_INTERNAL";          //$NON-NLS-1$
    /**
     * Substring test on the package name, so any package containing it is skipped.
     */
    private static final String INTERNAL = "internal";                          //$NON-NLS-1$
    
    // 14 = public, 16 = private, 15 = protected
    private static final IRuleFilter[] MIFILTER2 =
    	{
    		new ModifierRuleFilter(14, false),
            new ModifierRuleFilter(16, false),
            new ModifierRuleFilter(15, false)
    	};
    
    /* (non-Javadoc)
     * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
     */
    public void analyze(AnalysisHistory history)
    {
        String historyId = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource)
            getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
        
        CompilationUnit cu = resource.getResourceCompUnit();
         
        // parseBoolean yields false for null or anything but "true", so internal packages are left
        // out by default.
        boolean includeInternal = Boolean.parseBoolean(getParameter(INCLUDE_INTERNAL).getValue());
        
        if(!includeInternal)
        {
	        PackageDeclaration packageDec = cu.getPackage();
	        // Units in the default package have no declaration and are always checked.
	        if ( packageDec != null)
	        {	        
	            boolean isInternal = packageDec.getName().getFullyQualifiedName().contains(INTERNAL);
	            if (isInternal)
	            	return;
	        }
        }
        String modifierType = getParameter(MODIFIER).getValue();
        
        // Every branch below assigns this again, and the final else sets 9, so the start value has
        // no effect.
        int ruleFilterParam = 14;
        
        List<ASTNode> list = resource.getTypedNodeList(cu, ASTNode.METHOD_DECLARATION);
        
        if (modifierType.equalsIgnoreCase(PUBLIC))
        {
        	ruleFilterParam = 14;
        }
        else if (modifierType.equalsIgnoreCase(PROTECTED))
        {
            ruleFilterParam = 15;
        }
        else if (modifierType.equalsIgnoreCase(PRIVATE))
        {
            ruleFilterParam = 16;
        }
        else 
        {
            // Any value other than the three modifier names, in any case, selects all three
            // modifier filters.
            ruleFilterParam = 9;
        }
        
        // This represents all the modifiers
        if (ruleFilterParam == 9)
        {
        	// Only modifier filters are used here; no return-type or constructor filter is
        	// applied.
        	ASTHelper.satisfy(list, MIFILTER2);
        }
        // Apply only filter based on the modifier
        else
        {
        	ASTHelper.satisfy(list, new ModifierRuleFilter(ruleFilterParam,true));
        }
        
        // Called on the filtered list before the per-method tag checks.
        CheckSeeTagUtil.checkTag(resource, list, ASTNode.METHOD_DECLARATION);
        
        Iterator<ASTNode> it = list.iterator();
        while (it.hasNext())
        {
                MethodDeclaration md = (MethodDeclaration) it.next();
                Javadoc javaDoc = md.getJavadoc();
                // thrownExceptionTypes returns a raw List in JDT, hence the unchecked cast.
                List<Type> exceptionList = (List<Type>)md.thrownExceptionTypes();
                
                // only analyze if there exists a comment block, else we will encounter a NullPointerException
                if (javaDoc != null)
                {
                        
                        
                        String javaDocStr = resource.getASTNodeAsString(javaDoc);
                        if (javaDocStr.length() > 4)
                        {
	                        char ch = javaDocStr.charAt(3);
	                        if (Character.isWhitespace(ch))
	                        {
	                                // parseJavadoc gets its own ArrayList, so the method's own
	                                // exception list is not the one handed over.
	                                List<Type> thrownExceptions = new ArrayList<Type>(exceptionList.size());
	                                thrownExceptions.addAll(exceptionList);
	                                ASTNode violation = JavadocParseUtil.parseJavadoc(javaDoc,thrownExceptions,THROWS_TAG);
	                                
	                                // A null return means nothing to report; otherwise the
	                                // returned node, not the whole comment, is marked.
	                                if (violation != null)
	                                {
	                                    resource.generateResultsForASTNode(this, historyId, violation);
	                                }
	                        }
                        }
                }
        }
    }
}

/*
 * Reports methods whose Javadoc does not hold exactly one @return tag with text. analyze fetches
 * the code review resource for the current history id and returns early for packages whose name
 * contains "internal", unless INCLUDE_INTERNAL is true. It then narrows the unit's method
 * declarations with filters chosen by the MODIFIER parameter and counts the non-empty @return tags
 * in each remaining method's Javadoc. A count of zero, or of two or more, raises a result on the
 * whole Javadoc node.
 */
package com.ibm.xtools.analysis.codereview.java.rules.templates;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.xtools.analysis.codereview.java.rules.javadoc.util.CheckSeeTagUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.TagElement;

/**
 * The Return Tag should only appear once for a @return. Also an empty return tag should not appear.
 */
public class TemplateCheckReturnTag extends AbstractAnalysisRule
{
    /**
     * Return type name given to ReturnTypeRuleFilter in both filter sets that analyze can apply.
     */
    private static final String STRINGVOID = "void";
                               
    private static final String RETURN_TAG_TEXT = "@return";                 //$NON-NLS-1$
    private static final String PUBLIC = "public";                           //$NON-NLS-1$
    private static final String PRIVATE = "private";                         //$NON-NLS-1$
    private static final String PROTECTED = "protected";                     //$NON-NLS-1$
    private static final String MODIFIER = "MODIFIER";                       //$NON-NLS-1$
    private static final String INCLUDE_INTERNAL = "INCLUDE_INTERNAL";       //$NON-NLS-1$
    /**
     * Matched as a plain substring of the dotted package name, so a package with "internal"
     * anywhere in its name is skipped.
     */
    private static final String INTERNAL = "internal";                       //$NON-NLS-1$
    
    // 14 = public, 16 = private, 15 = protected
    private static IRuleFilter[] modifierFilters =
    {
            new ModifierRuleFilter(14, false),
            new ModifierRuleFilter(16, false),
            new ModifierRuleFilter(15, false),
            new ReturnTypeRuleFilter(STRINGVOID, false),
            new ConstructorRuleFilter(false)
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
         
        // Boolean.parseBoolean gives false for null or for any text but "true" in any case, so
        // internal packages are skipped unless the parameter says otherwise.
        boolean includeInternal = Boolean.parseBoolean(getParameter(INCLUDE_INTERNAL).getValue());
        
        if(!includeInternal)
        {
	        PackageDeclaration packageDec = cu.getPackage();
	        
	        // A unit in the default package has no declaration and is always analyzed.
	        if (packageDec != null)
	        {
	            // For example, "com.example.internal.io" contains the marker, so the whole unit
	            // yields no results.
	            boolean isInternal = packageDec.getName().getFullyQualifiedName().contains(INTERNAL);
	            if (isInternal)
	                return;
	        }
        }
        String modifierType = getParameter(MODIFIER).getValue();
        
        // This list holds every method declaration of the unit; the satisfy calls below narrow
        // this same list, and the loop then walks what is left.
        List<ASTNode> list = resource.getTypedNodeList(cu, ASTNode.METHOD_DECLARATION);
        
        // 9 means no specific modifier was selected
        int ruleFilterParam = 9;
        
        // Names are matched ignoring case; any other value leaves 9, which selects the default
        // filter set.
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
        
        // This represents all the modifiers
        if (ruleFilterParam == 9)
        {
        	ASTHelper.satisfy(list, modifierFilters);
        }
        // Apply only filter based on the modifier
        else
        {
	        // Built per call because the modifier code depends on the parameter; it keeps the same
	        // return-type and constructor filters as the default set.
	        IRuleFilter[] mdFilters =
	        {
	        		new ModifierRuleFilter(ruleFilterParam, true),
	        		new ReturnTypeRuleFilter(STRINGVOID, false),
	        		new ConstructorRuleFilter(false)
	        };
	        
	        ASTHelper.satisfy(list, mdFilters);
        }
        
        CheckSeeTagUtil.checkTag(resource, list, ASTNode.METHOD_DECLARATION);

        Iterator<ASTNode> it = list.iterator();
        while (it.hasNext())
        {
            MethodDeclaration md = (MethodDeclaration) it.next();
            Javadoc docNode = md.getJavadoc();

            // A method with no Javadoc gets no result, because only existing comments are judged.
            if (docNode == null)
            {
                continue;
            }
            
            List<?> listOfTags = docNode.tags();
            int validReturnTagCount = 0;
            
            Iterator<?> tagIt = listOfTags.iterator();
            while (tagIt.hasNext())
            {
                // In JDT the leading description text of a Javadoc is a TagElement with a null
                // name, hence the null check before the compare.
                TagElement tag = (TagElement) tagIt.next();

                String tagName = tag.getTagName();
                
                if ((tagName != null) && tagName.equalsIgnoreCase(RETURN_TAG_TEXT))
                {
                	 // A bare "@return" with no text is not counted, so a comment whose only
                	 // @return is empty still counts as zero.
                	 if (!tag.fragments().isEmpty())
                         validReturnTagCount++;
                }
            }
            
            // Trace: "@return" empty plus "@return the size" gives 1, so no result; two texted
            // @return tags give 2, and no @return gives 0, both reported.
            if (validReturnTagCount != 1)
            {
	                resource.generateResultsForASTNode(this, historyId, docNode);
            }
        }
        
        
    }
}

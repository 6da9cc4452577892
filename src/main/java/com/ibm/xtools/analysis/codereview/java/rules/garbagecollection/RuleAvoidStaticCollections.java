/*
 * Reports field declarations and local variable declaration statements whose declared type
 * resolves to java.util.Collection or java.util.Map. Both passes first narrow their node list with
 * FDFILTER, then report each matching declaration through the CodeReviewResource stored for this
 * history id.
 */
package com.ibm.xtools.analysis.codereview.java.rules.garbagecollection;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * This rule flags static declarations of type Collection or Map.
 */
@SuppressWarnings("unchecked")
public class RuleAvoidStaticCollections extends AbstractAnalysisRule
{
    // Filter for static declarations.
    private static final IRuleFilter[] FDFILTER = new IRuleFilter[] { new ModifierRuleFilter(19, true) };

    public void analyze(AnalysisHistory history)
    {
        String historyId = history.getHistoryId();
        // Every later node list and result goes through this resource, so analyze needs the
        // provider to hold one for this history id.
        final CodeReviewResource resource = ((CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource"));
        CompilationUnit cu = resource.getResourceCompUnit();
        List<ASTNode> listOfFds = resource.getTypedNodeList(cu, ASTNode.FIELD_DECLARATION);
        
        // satisfy is called only for its effect on the list that is iterated next; its return
        // value is not used.
        ASTHelper.satisfy(listOfFds, FDFILTER);
        
        // Check FieldDeclarations for instance of Collection or Map.
        for (Iterator iter = listOfFds.iterator(); iter.hasNext();)
        {
            FieldDeclaration fd = (FieldDeclaration)iter.next();
            // The test uses the declared type, so static Object o = new ArrayList() is judged as
            // Object and is not reported. A null binding, as for an unresolvable type, skips the
            // field.
            ITypeBinding tb = fd.getType().resolveBinding();
            if(tb != null)
            {
                // One result is generated per declaration, not per fragment, so static List a, b;
                // yields a single report.
                if(ASTHelper.instanceOf(tb, COLLECTION) || ASTHelper.instanceOf(tb, MAP))
                	resource.generateResultsForASTNode(this, historyId, fd);
            }
        }
        
        // Check variable declaration statements for instance of Collection or Map.
        List<ASTNode> listOfVds = resource.getTypedNodeList(cu, ASTNode.VARIABLE_DECLARATION_STATEMENT);
        ASTHelper.satisfy(listOfVds, FDFILTER);
        
        for (Iterator iter = listOfVds.iterator(); iter.hasNext();)
        {
            VariableDeclarationStatement vds = (VariableDeclarationStatement)iter.next();
            ITypeBinding tb = vds.getType().resolveBinding();
            if(tb != null)
            {
                if(ASTHelper.instanceOf(tb, COLLECTION) || ASTHelper.instanceOf(tb, MAP))
                	resource.generateResultsForASTNode(this, historyId, vds);
            }
        }
    }
    
    /**
     * Fully qualified names passed to ASTHelper.instanceOf as the types to match.
     */
    private static final String COLLECTION = "java.util.Collection";
    private static final String MAP = "java.util.Map";
}

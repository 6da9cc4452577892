/*
 * Reports each local variable declaration statement in the compilation unit whose declared type's
 * binding has the simple name Date[], using the resource stored for this history id.
 */
package com.ibm.xtools.analysis.codereview.java.rules.garbagecollection;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * This rule checks for variable declaration statements of type Date[].
 */
@SuppressWarnings({"unused", "unchecked"})
public class RuleAvoidUsingDateArray extends AbstractAnalysisRule
{
    public void analyze(AnalysisHistory history)
    {
        String historyId = history.getHistoryId();
        final CodeReviewResource resource = ((CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource"));
        CompilationUnit cu = resource.getResourceCompUnit();
        
        List<ASTNode> listOfVariables = resource.getTypedNodeList(cu, ASTNode.VARIABLE_DECLARATION_STATEMENT);
		for (Iterator iter = listOfVariables.iterator(); iter.hasNext();)
        {              
            VariableDeclarationStatement vds = (VariableDeclarationStatement)iter.next();
            // A binding that cannot be resolved comes back null and the statement is skipped.
            ITypeBinding tb = vds.getType().resolveBinding();
            if(tb != null)
            {	
        		// getName gives the simple name with brackets, so java.util.Date[] and
        		// java.sql.Date[] both match, while Date[][] does not, nor does Date d[], whose
        		// declared type is plain Date.
        		if (DATE.equals(tb.getName()))
                    resource.generateResultsForASTNode(this, historyId, vds);
            }
		}
    }
 
    private static final String DATE = "Date[]";
}

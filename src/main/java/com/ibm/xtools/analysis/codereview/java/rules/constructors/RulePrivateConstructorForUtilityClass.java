package com.ibm.xtools.analysis.codereview.java.rules.constructors;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.LogicalAndRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.LogicalOrRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * 
 * The Rule implementation to check the condition if a utility class has only
 * static methods with private constructor.
 */

public class RulePrivateConstructorForUtilityClass extends AbstractCodeReviewRule {

    /**
     * The resource is passed in through AbstractCodeReviewRule instead of being looked up through
     * the provider.
     */
    public void analyze(AnalysisHistory history, CodeReviewResource resource) {

    	String historyId = history.getHistoryId();

        List<ASTNode> list = resource.getTypedNodeList(resource
                            .getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
        
        
        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			
            int numMethods = 0;
            TypeDeclaration td = (TypeDeclaration) it.next();
           
            List<ASTNode> listOfMethod = resource.getTypedNodeList(td,ASTNode.METHOD_DECLARATION);
            // Count taken before filtering. Any method dropped by the OR filter means the type is
            // skipped, e.g. 3 declared and 2 kept.
            numMethods = listOfMethod.size();
            
            //ignore non static and non constructor method and check remaining method size is equal.
            ASTHelper.satisfy(listOfMethod, new LogicalOrRuleFilter(new ModifierRuleFilter(19, true),new ConstructorRuleFilter(td,true)));
            
            // If the Class has atleast one non static or non constructor method it cannot be Utility class.
            List<ASTNode> tempList = new ArrayList<ASTNode>(listOfMethod);
            // The copy is filtered with the opposite constructor flag so that listOfMethod stays
            // intact. An empty copy also skips the type.
            ASTHelper.satisfy(tempList, new ConstructorRuleFilter(td,false));
            if(listOfMethod.size() < numMethods || tempList.isEmpty())
            	continue;
            
            // Keeps the constructors that pass ModifierRuleFilter(16, true), and the type is
            // reported when none do. That includes a type declaring no constructor at all, which
            // RuleOnlyPrivateConstructorForUtilityClass never reports.
            ASTHelper.satisfy(listOfMethod, new LogicalAndRuleFilter(new ModifierRuleFilter(16, true),new ConstructorRuleFilter(td,true)));
            
            if (listOfMethod.isEmpty() )
            	resource.generateResultsForASTNode(this, historyId, td.getName());
            
        }

    }

}

package com.ibm.xtools.analysis.codereview.java.rules.constructors;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.LogicalOrRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * 
 * Analysis rule to check the condition if a utility class has only static
 * methods with private constructor.
 */
public class RuleOnlyPrivateConstructorForUtilityClass extends AbstractAnalysisRule {

	private static final IRuleFilter[] CONSTRUCTOR_FILTER =
        new IRuleFilter[] {
            new ModifierRuleFilter(16, false),
    };


	public void analyze(AnalysisHistory history) {

		String historyId = history.getHistoryId();
		CodeReviewResource resource =(CodeReviewResource) getProvider().getProperty(historyId,"codereview.java.resource");

		List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.TYPE_DECLARATION);
		for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
			
			int numMethods = 0;
			TypeDeclaration td = (TypeDeclaration) it.next();
			
			List<ASTNode> listOfMethod = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
			// Count taken before filtering. If the filter below removes anything, the type is
			// skipped. E.g. 2 static methods, 1 constructor and 1 instance method give 4 before
			// and 3 after.
			numMethods = listOfMethod.size();
			// Built per type because ConstructorRuleFilter needs td.
			ASTHelper.satisfy(listOfMethod, new LogicalOrRuleFilter(new ModifierRuleFilter(19, true),new ConstructorRuleFilter(td,true)));
			// If the Class has atleast one non static or non constructor method it cannot be Utility class.
			if(listOfMethod.size() < numMethods)
				continue;
			// If the Class has atleast one constructor then only proceed otherwise it cannot be Utility Class.
			List<ASTNode> tempList = new ArrayList<ASTNode>(listOfMethod);
			// Filtered on a copy so that listOfMethod keeps the constructors for the steps below.
			// The opposite flag is used here, and the type is skipped when nothing passes.
			ASTHelper.satisfy(tempList, new ConstructorRuleFilter(td,false));
			if(tempList.isEmpty())
				continue;
			// A type declaring no constructor ends with an empty list here and is never reported.
			ASTHelper.satisfy(listOfMethod,new ConstructorRuleFilter(td, true));
			ASTHelper.satisfy(listOfMethod, CONSTRUCTOR_FILTER);
			
			if(!listOfMethod.isEmpty())
			// Generate violation for non private constructor in a utility class.
			resource.generateResultsForASTNode(this, historyId, td.getName());
		}
	}
}

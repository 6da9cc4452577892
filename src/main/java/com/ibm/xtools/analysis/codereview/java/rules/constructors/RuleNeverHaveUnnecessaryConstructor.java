/*
 * Flags a type's constructor when it is the only one the constructor filter keeps and it is
 * public, takes no parameters and has an empty body; the whole declaration is reported, not just
 * its name.
 */
package com.ibm.xtools.analysis.codereview.java.rules.constructors;

import com.ibm.rsaz.analysis.codereview.java.AbstractCodeReviewRule;
import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

import java.lang.reflect.Modifier;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RuleNeverHaveUnnecessaryConstructor extends
                AbstractCodeReviewRule {

        public void analyze(AnalysisHistory history,
                        CodeReviewResource resource) {
        	      	    
            String historyId = history.getHistoryId();
            
            List<ASTNode> tdList = resource.getTypedNodeList(resource
                            .getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
            
            for (Iterator<ASTNode> tdIt = tdList.iterator() ; tdIt.hasNext() ;) {
	
				TypeDeclaration td = (TypeDeclaration)tdIt.next();
				
				List<ASTNode> listOfMethods = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
				// Filters listOfMethods in place to the constructors the filter accepts for td.
				ASTHelper.satisfy(listOfMethods,  new ConstructorRuleFilter(td, true));
				
				
				// With two or more constructors nothing is reported, even if one of them is empty
				// and public.
				if (listOfMethods.size() == 1) {
					
					Iterator<ASTNode> it = listOfMethods.iterator();
					MethodDeclaration md = (MethodDeclaration) it.next();
						
					// The reflection Modifier check works on these flags because JDT's modifier
					// bits use the same value for public.
					if (md.getBody().statements().isEmpty() && md.parameters().isEmpty() && Modifier.isPublic(md.getModifiers()))
						resource.generateResultsForASTNode(this,historyId,md);
				}
            }
            
            
                
    }

}

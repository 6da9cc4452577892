/*
 * Reports each type in the compilation unit that passes the junit.framework.TestCase superclass
 * filter but declares no method passing the setUp name filter. The analysis resource is looked up
 * from the provider by the history id. The type declarations are then narrowed in place by
 * ASTHelper.satisfy. Each remaining type's method declarations are narrowed the same way, and an
 * empty method list marks that type for a result.
 */
package com.ibm.xtools.analysis.codereview.java.rules.test;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.SuperClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RuleOverrideSetUpInJUnitTestCase extends AbstractAnalysisRule {
   
   private static final IRuleFilter TDFILTERS = new SuperClassRuleFilter("junit.framework.TestCase",true);
   private static final IRuleFilter MDFILTERS = new MethodNameRuleFilter("setUp",true);
   
   public void analyze(AnalysisHistory history) {

      String historyId = history.getHistoryId();
      CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource");
      
      // get type declarations from compilation unit
      List<ASTNode> listOfTypes = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
      
      // get types which extend junit.framework.TestCase
      ASTHelper.satisfy(listOfTypes, TDFILTERS);
      
      // check each test case type
      Iterator<ASTNode> it = listOfTypes.iterator();
      while(it.hasNext()) {
         
         TypeDeclaration td = (TypeDeclaration) it.next();
         
         // This uses the two-argument form, not the variant given false that RuleProvideRunMethod
         // uses to leave out methods of nested classes.
         List<ASTNode> listOfMd = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
         
         // get method to satisfy filter
         ASTHelper.satisfy(listOfMd, MDFILTERS);
         
         // if result is empty, no setUp() method is found, generate result
         if (listOfMd.isEmpty()) { 
            // The result is attached to the type's name node rather than to the whole type
            // declaration.
            resource.generateResultsForASTNode(this,historyId, td.getName());
         }
      }
   }
   
   
}

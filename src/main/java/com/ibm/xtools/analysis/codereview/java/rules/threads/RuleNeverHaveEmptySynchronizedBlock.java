/*
 * Reports the body of each synchronized statement in the compilation unit that holds no
 * statements, such as synchronized(lock) {}.
 */
package com.ibm.xtools.analysis.codereview.java.rules.threads;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.SynchronizedStatement;

public class RuleNeverHaveEmptySynchronizedBlock extends AbstractAnalysisRule {

    public void analyze(AnalysisHistory history) {

       String historyId = history.getHistoryId();
       CodeReviewResource resource = 
          (CodeReviewResource) getProvider().getProperty(
             historyId, "codereview.java.resource");
       
       // get all the SynchronizedStatements
       List<ASTNode> listOfSynchronizedStatements = 
          resource.getTypedNodeList(resource.getResourceCompUnit(), 
             ASTNode.SYNCHRONIZED_STATEMENT);
       
       Iterator<ASTNode> it = listOfSynchronizedStatements.iterator();
       while(it.hasNext()) {
          
          // look for a synchronized block and if empty report its body
          SynchronizedStatement ss = 
             (SynchronizedStatement) it.next();
          Block body = ss.getBody();
          // Comments are not statements, so a body holding only a comment is still reported. A
          // lone ; or a nested {} counts as one statement and is not reported.
          if (body.statements().isEmpty()) {
             // The result goes on the body block, not on the synchronized statement or its lock
             // expression.
             resource.generateResultsForASTNode(this, historyId, body);
          }
       }  
    }

    
}

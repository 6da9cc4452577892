/*
 * Flags calls shaped like Thread.currentThread().interrupted() inside run() methods of types that
 * pass the java.lang.Runnable interface filter. Types are narrowed in place first. Then, for each
 * type, its own run() declarations are narrowed, and inside each run() every call named
 * interrupted with zero parameters. A call is matched on source text, not bindings: with
 * parentheses removed, its receiver must be a call named currentThread whose own receiver is the
 * name Thread or java.lang.Thread. A set shared across all types keeps a call reached through two
 * run() bodies from being reported twice.
 */
package com.ibm.xtools.analysis.codereview.java.rules.threads;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ImplementedInterfaceRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RuleAvoidCurrentThreadInterrupt extends AbstractAnalysisRule {

    private static final String RUNNABLE = "java.lang.Runnable"; //$NON-NLS-1$
    private static final String INTERRUPTED = "interrupted"; //$NON-NLS-1$
    private static final String RUN = "run"; //$NON-NLS-1$
    private static final String THREAD = "Thread"; //$NON-NLS-1$
    private static final String JAVA_LANG_THREAD = "java.lang.Thread"; //$NON-NLS-1$
    private static final String CURRENT_THREAD = "currentThread"; //$NON-NLS-1$
    private static final IRuleFilter TDFILTER = new ImplementedInterfaceRuleFilter(RUNNABLE, true); 
    private static final IRuleFilter RUNFILTER = new MethodNameRuleFilter(RUN, true);
    /**
     * Both filters go to satisfy as one array, narrowing calls by the name interrupted and by a
     * parameter count of zero.
     */
    private static final IRuleFilter[] MIFILTER = { new MethodNameRuleFilter(INTERRUPTED, true),
                                                    new ParameterCountRuleFilter(0, true)};
        
    
    public void analyze(AnalysisHistory history) { 
        
        String historyID = history.getHistoryId();
        CodeReviewResource resource = 
            (CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource");
        
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);
        // get types which implement java.lang.Runnable
        ASTHelper.satisfy(list, TDFILTER);   
        // A run() of a local class inside another run() lists the same calls again; each is reported once.
        Set<ASTNode> reported = new HashSet<ASTNode>();
        
        Iterator<ASTNode> it = list.iterator();
        while (it.hasNext()) {
            TypeDeclaration td = (TypeDeclaration)it.next();
            
            // Passing false leaves out methods declared in nested types of td.
            List<ASTNode> mdList = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION, false);
            // get run() methods 
            ASTHelper.satisfy(mdList, RUNFILTER);
            
            Iterator<ASTNode> mdIt = mdList.iterator();
            while (mdIt.hasNext()) {
                MethodDeclaration md = (MethodDeclaration)mdIt.next();
                
                // This two-argument form reaches through the whole run() body, which is why a
                // local class's run() can list the same calls again.
                List<ASTNode> miList = resource.getTypedNodeList(md, ASTNode.METHOD_INVOCATION);

                // get all interrupted() method invocations in run() methods
                ASTHelper.satisfy(miList, MIFILTER);
                
                Iterator<ASTNode> miIt = miList.iterator();
                while (miIt.hasNext()) {
                    MethodInvocation mi = (MethodInvocation)miIt.next();
                    
                    // we are looking for Thread.currentThread().interrupted()
                    ASTNode miExp = ASTHelper.removeParenthesis(mi.getExpression());
                    
                    // Only a call receiver qualifies here. Thread.interrupted() has a name
                    // receiver and is matched by RuleAvoidThreadInterrupted instead, and an
                    // unqualified interrupted() has a null receiver.
                    if (miExp != null && miExp.getNodeType() == ASTNode.METHOD_INVOCATION) {
                        String mi2Name = ((MethodInvocation)miExp).getName().getFullyQualifiedName();
                        ASTNode miExp2 = ASTHelper.removeParenthesis(((MethodInvocation)miExp).getExpression());
                        if (miExp2 != null) {
                            int type = miExp2.getNodeType();
                            
                            // A longer chain such as a.b().currentThread() has a method-call
                            // receiver here and is not matched; only a simple or qualified name
                            // passes.
                            if (type == ASTNode.SIMPLE_NAME || type == ASTNode.QUALIFIED_NAME){
                                String name = ((Name)miExp2).getFullyQualifiedName();
                                // The name is compared as written, so a user class called Thread
                                // also matches. reported.add comes last, so the set only takes
                                // matching calls, and it returns false on a second sighting, which
                                // suppresses the duplicate.
                                if ((THREAD.equals(name) || JAVA_LANG_THREAD.equals(name)) && CURRENT_THREAD.equals(mi2Name) && reported.add(mi)) {
                                    resource.generateResultsForASTNode(this, historyID, mi);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

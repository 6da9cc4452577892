/*
 * Reports each type passing the java.lang.Thread superclass filter that declares no method named
 * run among its own methods. The names of the type's direct methods are gathered into a fresh list
 * for each type, and that list is searched for run. The result goes on the type's name.
 */
package com.ibm.xtools.analysis.codereview.java.rules.threads;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.SuperClassRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RuleProvideRunMethod extends AbstractAnalysisRule {

    private final static String THREAD = "java.lang.Thread";
    private final static String RUN = "run";

    private static final IRuleFilter SUPERCLASS_FILTER = new SuperClassRuleFilter(THREAD, true);

    public void analyze(AnalysisHistory history) {

        String historyId = history.getHistoryId();
        CodeReviewResource resource = 
            (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource");

        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);

        ASTHelper.satisfy(list, SUPERCLASS_FILTER);

        Iterator<ASTNode> it = list.iterator();
        while (it.hasNext()) {
            // list of collect method names for further processing (existence of a run() method)
            List<String> methodNames = new ArrayList<String>(0);
            TypeDeclaration td = (TypeDeclaration) it.next();

            // for construction of list, do not include methods in inner classes
            List<ASTNode> listOfMethods = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION, false);
            Iterator<ASTNode> it2 = listOfMethods.iterator();
            while (it2.hasNext()) {
                MethodDeclaration md = (MethodDeclaration) it2.next();
                // Only the identifier is kept, so any method named run counts whatever its
                // parameters or return type; for example, run(int) satisfies the check.
                methodNames.add(md.getName().getIdentifier());
            }
            // generate an issue if the run method does not exist in the class extending Thread
            if (!methodNames.contains(RUN)) {
                resource.generateResultsForASTNode(this, historyId, td.getName());
            }
        }
    }
}

/*
 * For each type declaration accepted by the modifier filter with code 11, collects its
 * constructors and reports the name of every one that passes the filter with code 15 and flag
 * false.
 */
package com.ibm.xtools.analysis.codereview.java.rules.constructors;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class RuleOnlyProtectedConstructorInAbstractClass extends
                AbstractAnalysisRule {

    private static IRuleFilter tdfilter = new ModifierRuleFilter(
                    11, true);

    private static IRuleFilter[] constructorFilter = new IRuleFilter[] { new ModifierRuleFilter(
                    15, false), };

    public void analyze(AnalysisHistory history) {

        String historyId = history.getHistoryId();

        CodeReviewResource resource = (CodeReviewResource) getProvider()
                        .getProperty(historyId,
                                        "codereview.java.resource");

        List<ASTNode> list = resource.getTypedNodeList(resource
                        .getResourceCompUnit(), ASTNode.TYPE_DECLARATION);

        // The type list is narrowed in place, so types failing tdfilter are never examined.
        ASTHelper.satisfy(list, tdfilter);

        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
            TypeDeclaration td = (TypeDeclaration) it.next();

            List<ASTNode> methods = resource.getTypedNodeList(td,
                            ASTNode.METHOD_DECLARATION);

            // Constructors are selected first, so constructorFilter judges only constructors and
            // never ordinary methods.
            ASTHelper.satisfy(methods, new ConstructorRuleFilter(td, true));

            // Whatever survives both filters is reported; a type with no such constructor gives no
            // result.
            ASTHelper.satisfy(methods, constructorFilter);

            if (!methods.isEmpty()) {

                for (Iterator<ASTNode> it2 = methods.iterator(); it2.hasNext();) {

                    MethodDeclaration md = (MethodDeclaration) it2.next();

                    // One result per constructor, anchored on its name rather than on the whole
                    // declaration.
                    resource.generateResultsForASTNode(this,historyId,md.getName());
                }
            }
        }
    }
}

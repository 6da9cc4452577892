/*
 * For each type declaration that passes the modifier filter, reports together all of its
 * constructors that pass the same modifier code with the opposite flag.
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
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Analysis rule to check the condition if a non-public class has a public constructor.
 * 
 */
public class RuleNoPublicConstructorInNonPublicClass extends AbstractAnalysisRule {

    /**
     * Both filters test modifier code 14, false here and true in constructorFilter, so types and
     * constructors are selected on opposite sides of the same test.
     */
    private static IRuleFilter tdfilter = new ModifierRuleFilter(14, false);
    private static IRuleFilter[] constructorFilter =
            {new ModifierRuleFilter(14, true)};

    public void analyze(AnalysisHistory history) {
        String historyId = history.getHistoryId();
        CodeReviewResource resource =
                (CodeReviewResource) getProvider().getProperty(historyId,
                        "codereview.java.resource");

        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);

        ASTHelper.satisfy(list, tdfilter);

        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
            TypeDeclaration td = (TypeDeclaration) it.next();

            List<ASTNode> methods = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);

            // Constructors are picked out first and then kept only if they pass constructorFilter;
            // an empty result produces no report.
            ASTHelper.satisfy(methods, new ConstructorRuleFilter(td, true));
            ASTHelper.satisfy(methods, constructorFilter);
            // generateResultsForASTNodes receives the whole remaining list, giving one call per
            // type rather than one per constructor.
            if (!methods.isEmpty())
                resource.generateResultsForASTNodes(this, historyId, methods);
        }
    }
}

/*
 * Reports field reads inside constructors that happen while the field has no known value. For each
 * type declaration it maps every field binding to its declared initializer, or to null when there
 * is none, and each constructor kept by the constructor filter starts again from that map. The
 * constructor's assignments, local declarations, invocations and infix, prefix and postfix
 * expressions are walked in the order the resource lists them. Their simple names are resolved,
 * and a name bound to a tracked field whose mapped value is null is reported once. An assignment
 * to a tracked field stores its right side after its own names are checked, so reads in nodes
 * listed after it pass.
 */
package com.ibm.xtools.analysis.codereview.java.rules.constructors;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Analysis rule in constructors to see if any field is read before it is initialized.
 * 
 */
public class RuleAvoidReadUninitializedField extends AbstractAnalysisRule {

    /**
     * Only names inside these node kinds are examined; a field read in a bare return or an if
     * condition, outside any of them, is never checked.
     */
    private static final int[] TYPES =
            new int[] {
                ASTNode.ASSIGNMENT, ASTNode.VARIABLE_DECLARATION_STATEMENT, ASTNode.METHOD_INVOCATION,
                ASTNode.INFIX_EXPRESSION, ASTNode.PREFIX_EXPRESSION,
                ASTNode.POSTFIX_EXPRESSION };

    public void analyze(AnalysisHistory history) {
        List<ASTNode> snList = new ArrayList<ASTNode>(0);
        // A key marks a tracked field; its value is the latest known initializer or assigned
        // expression, and null means the field still counts as unset.
        Map<IBinding, Expression> fieldMap = new HashMap<IBinding, Expression>(0);
        // A name inside nested scanned nodes, as in f(g(a)), is listed once for each of them.
        Set<ASTNode> reported = new HashSet<ASTNode>();

        String historyID = history.getHistoryId();

        CodeReviewResource resource =
                (CodeReviewResource) getProvider().getProperty(historyID,
                        "codereview.java.resource");

        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION);

        for (Iterator<ASTNode> it = list.iterator(); it.hasNext();) {
            TypeDeclaration td = (TypeDeclaration) it.next();

            List<ASTNode> fdList = resource.getTypedNodeList(td, ASTNode.FIELD_DECLARATION);
            for (Iterator<ASTNode> fdIt = fdList.iterator(); fdIt.hasNext();) {
                FieldDeclaration fd = (FieldDeclaration) fdIt.next();
                fillHashMap(fd.fragments(), fieldMap);
            }

            List<ASTNode> mdList = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION);
            
            // Narrows mdList in place to the declarations the constructor filter for td accepts;
            // the return value is not used.
            ASTHelper.satisfy(mdList, new ConstructorRuleFilter(td, true));
            
            for (Iterator<ASTNode> mdIt = mdList.iterator(); mdIt.hasNext();) {
                MethodDeclaration md = (MethodDeclaration) mdIt.next();
                // Each constructor starts again from the fields' own initializers.
                for (Iterator<ASTNode> fdIt = fdList.iterator(); fdIt.hasNext();)
                    fillHashMap(((FieldDeclaration) fdIt.next()).fragments(), fieldMap);

                List<ASTNode> nodes = resource.getTypedNodeList(md, TYPES);

                for (Iterator<ASTNode> nodeIt = nodes.iterator(); nodeIt.hasNext();) {
                    ASTNode node = nodeIt.next();
                    // Emptied on each pass so that an assignment whose stripped right side is null
                    // scans no names and carries nothing over from the previous node.
                    snList.clear();
                    IBinding assigned = null;

                    int nodeType = node.getNodeType();

                    if (nodeType == ASTNode.ASSIGNMENT) {
                        Assignment assignment = (Assignment) node;
                        IBinding binding = findBinding(assignment.getLeftHandSide());
                        Expression rhs =
                                ASTHelper.removeParenthesis(assignment.getRightHandSide());
                        // The right side's names are scanned, and a compound assignment also reads
                        // its target. An assignment to a tracked field then records its right side,
                        // so later reads of that field are no longer reported.
                        if (rhs != null) {
                            // With a plain x = y + 1 only the right side is scanned, so the target
                            // x is not a read; with x += 1 the whole assignment is scanned, and
                            // the x on the left is reported if x is still null in the map.
                            snList = resource.getTypedNodeList(assignment.getOperator() == Assignment.Operator.ASSIGN
                                    ? rhs : assignment, ASTNode.SIMPLE_NAME);
                            if (fieldMap.containsKey(binding))
                                assigned = binding;
                        }
                    } else
                        snList = resource.getTypedNodeList(node, ASTNode.SIMPLE_NAME);
                    
                    for (Iterator<ASTNode> snIt = snList.iterator(); snIt.hasNext();) {
                        SimpleName sn = (SimpleName) snIt.next();
                        IBinding snBinding = findBinding(sn);
                        // For a field int count; with no initializer, the constructor line total =
                        // count + 1; lists count under both the assignment and the infix node, and
                        // the reported set lets only the first listing produce a result.
                        if (fieldMap.containsKey(snBinding) && fieldMap.get(snBinding) == null
                                && reported.add(sn))
                            resource.generateResultsForASTNode(this, historyID,sn);
                    }
                    // Done after the scan so that x = x + 1 still reports the read of x on its
                    // right before x gains a value.
                    if (assigned != null)
                        fieldMap.put(assigned, ((Assignment) node).getRightHandSide());
                }
            }
        }
    }

    /**
     * Fill fieldMap with VariableDeclarationFragment's IBinding and initializer.
     * 
     * @param fragments
     *            List containing VariableDeclarationFragment
     * @param fieldMap
     *            Map containing VariableDeclarationFragment's IBinding and initializer
     */
    private void fillHashMap(List fragments, Map<IBinding, Expression> fieldMap) {

        // Later puts overwrite earlier ones for the same binding, which is how each constructor
        // pass restores the declared initializers over values assigned in an earlier constructor.
        if (fragments != null) {
           
            for (Iterator<?> it = fragments.iterator(); it.hasNext();) {
                VariableDeclarationFragment vdf = (VariableDeclarationFragment) it.next();
                fieldMap.put(vdf.getName().resolveBinding(), vdf.getInitializer());
            }

        }

    }

    /**
     * Find the IBinding of a SimpleName
     * 
     * @param expression
     *            the node to resolve
     * @return IBinding if input is instance of SimpleName,QualifiedName,FieldAccess
     */
    private IBinding findBinding(ASTNode expression) {
        // Resolves the name itself for a SimpleName, and the last name for a FieldAccess such as
        // this.x or a QualifiedName such as a.x, so both forms map to the field's binding; any
        // other node kind, or null, gives null.
        IBinding binding = null;
        if (expression != null) {
            int expType = expression.getNodeType();
            
            if (expType == ASTNode.SIMPLE_NAME)
                binding = ((SimpleName) expression).resolveBinding();
            else if (expType == ASTNode.FIELD_ACCESS)
                binding = ((FieldAccess) expression).getName().resolveBinding();
            else if (expType == ASTNode.QUALIFIED_NAME)
                binding = ((QualifiedName) expression).getName().resolveBinding();
        }
        
            
            return binding;
    }
}

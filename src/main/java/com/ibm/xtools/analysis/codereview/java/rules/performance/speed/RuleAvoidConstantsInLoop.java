/*
 * Finds, method by method, loop-body declarations and assignments that depend on nothing the loop
 * varies, plus loop-body variables bound to a new object, and reports both as results of this
 * analysis rule. analyze gathers each method body's loops and passes them to analyzeLoopConstants.
 * That method seeds a control set per loop through findCondition, widens it from the body's if
 * statements, and hands the body's candidates to checkVariables. checkVariables sorts each
 * candidate with isControlRelated, which compares resolved bindings obtained through getBinding
 * and isSimilar, and keeps widening the control set as related names turn up. The control list,
 * the loop-to-control map and the two result lists are created per method and changed in place by
 * every helper, and analyze reports the result lists only after the last loop.
 */
package com.ibm.xtools.analysis.codereview.java.rules.performance.speed;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.DoStatement;
import org.eclipse.jdt.core.dom.EnhancedForStatement;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.InstanceofExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PrefixExpression;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;
import org.eclipse.jdt.core.dom.WhileStatement;

/**
 * Reports, for each method, variable declarations and assignments in loop bodies that share no
 * resolved binding with the loop's control names, and variables given a new object there. Control
 * names come from the loop condition, for-initializers, an enhanced for's parameter, conditions
 * of nested ifs, method-call statements, and anything that depends on them.
 */
public class RuleAvoidConstantsInLoop extends AbstractAnalysisRule {

    /**
     * Compared in findCondition with the token text an infix operator prints, so these two pick
     * out the conditional-or and conditional-and operators from every other infix operator.
     */
    private static final String COND_OR = "||"; //$NON-NLS-1$
    private static final String COND_AND = "&&"; //$NON-NLS-1$

    /**
     * The loop node kinds fetched from each method body; analyzeLoopConstants has a switch case
     * for each of these four.
     */
    private static final int[] LOOP_TYPES = {ASTNode.FOR_STATEMENT, ASTNode.WHILE_STATEMENT, ASTNode.DO_STATEMENT, ASTNode.ENHANCED_FOR_STATEMENT};

    /**
     * Takes the compilation unit stored under this history id and handles each of its method
     * declarations on its own.
     */
    public void analyze(AnalysisHistory history) {

        String historyId = history.getHistoryId();

        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$

        List<ASTNode> mdList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
        Iterator<ASTNode> it = mdList.iterator();
        MethodDeclaration md = null;

        while(it.hasNext()) {
            md = (MethodDeclaration) it.next();
            // Rebuilt for every method, so no control name or finding carries over from one method
            // to the next; the helpers return nothing and fill these four collections in place.
            HashMap<ASTNode, List<ASTNode>> cntrlVarHm = new HashMap<ASTNode, List<ASTNode>>(0);
            List<ASTNode> controlList = new ArrayList<ASTNode>(0);
            List<ASTNode> notDependentList = new ArrayList<ASTNode>(0);
            List<ASTNode> newObjList = new ArrayList<ASTNode>(0);
            Block body = md.getBody();
            // A method without a body, such as an abstract one, is skipped.
            if(body != null) {
                List<ASTNode> l = resource.getTypedNodeList(body, LOOP_TYPES);
                // Loops in the methods of a nested class are left to those methods.
                l.removeIf(n -> ASTHelper.isInParentOfType(n, MethodDeclaration.class.getName(), body));
                analyzeLoopConstants(l, resource, historyId, controlList, cntrlVarHm, notDependentList, newObjList);

                // Reporting waits until every loop of the method is processed, because
                // checkVariables for a later loop can still remove entries, from newObjList in
                // particular.
                if(notDependentList.size() > 0) {
                    resource.generateResultsForASTNodes(this, historyId, notDependentList);

                }
                if(newObjList.size() > 0) {
                    resource.generateResultsForASTNodes(this, historyId, newObjList);
                }
            }
        }
    }

    /**
     * Keeps only expression statements whose whole expression is an Assignment, so an assignment
     * inside a call argument, as in foo(x = 1), is not returned, and a chain a = b = 1 yields only
     * the outer assignment.
     */
    private List<Assignment> getAssignList(Statement st, CodeReviewResource resource) {
        List<Assignment> assigns = new ArrayList<Assignment>(0);
        List<ASTNode> temp = resource.getTypedNodeList(st, ASTNode.EXPRESSION_STATEMENT, false, true, false);
        Iterator<ASTNode> it = temp.iterator();
        while(it.hasNext()) {
            Expression exp = ((ExpressionStatement) it.next()).getExpression();
            if(null != exp) {
                if(exp.getNodeType() == ASTNode.ASSIGNMENT) {
                    assigns.add((Assignment) exp);
                }
            }
        }
        return assigns;
    }

    /**
     * Handles the loops in list order: picks each loop's condition and body by its kind, seeds the
     * control set from the condition, widens it from each if statement in the body, then passes
     * the body's declarations, assignments and expression statements to checkVariables for
     * sorting.
     */
    private void analyzeLoopConstants(List<ASTNode> l, CodeReviewResource resource, String historyID, List<ASTNode> controlList, HashMap<ASTNode, List<ASTNode>> cntrlVarHm,
            List<ASTNode> notDependentList, List<ASTNode> newObjList) {

        List<ASTNode> listVdf = new ArrayList<ASTNode>(0);
        List<Assignment> listAssign = new ArrayList<Assignment>(0);
        List<ASTNode> listIf = new ArrayList<ASTNode>(0);
        List<ASTNode> listMi = new ArrayList<ASTNode>(0);

        Iterator<ASTNode> it = l.iterator();
        while(it.hasNext()) {
            Statement st = null;
            Expression exp = null;
            // controlList is one list object shared by every loop of the method, and cntrlVarHm maps
            // each loop to that same object. Clearing it here therefore empties the control set
            // stored for earlier loops too, so only the current loop's entry has meaningful
            // contents.
            controlList.clear();
            ASTNode node = it.next();
            if(null != node) {
                int nodeType = node.getNodeType();
                switch(nodeType) {
                    case ASTNode.FOR_STATEMENT:
                    {
                        ForStatement fs = (ForStatement) node;
                        // A for loop with no condition, as in for(;;), gives null here, and
                        // findCondition then adds nothing for it.
                        exp = fs.getExpression();
                        st = fs.getBody();
                        break;
                    }

                    case ASTNode.ENHANCED_FOR_STATEMENT:
                    {
                        EnhancedForStatement efs = (EnhancedForStatement) node;
                        // This is the iterated array or collection, which findCondition reads like
                        // a condition; for map.values() the receiver map is recorded, and the name
                        // collection step adds both map and values.
                        exp = efs.getExpression();
                        st = efs.getBody();
                        // The loop parameter takes a new element on each pass.
                        controlList.add(efs.getParameter().getName());
                        break;
                    }

                    case ASTNode.WHILE_STATEMENT:
                    {
                        WhileStatement ws = (WhileStatement) node;
                        exp = ws.getExpression();
                        st = ws.getBody();
                        break;
                    }

                    case ASTNode.DO_STATEMENT:
                    {
                        DoStatement ds = (DoStatement) node;
                        exp = ds.getExpression();
                        st = ds.getBody();
                        break;
                    }
                }

                // Runs before the body is scanned, so the control set already holds the
                // condition's names, and for a for loop its initializer names, before any
                // declaration is judged.
                findCondition(resource, exp, node, controlList, cntrlVarHm);

                if(null != st) {
                    // listMi takes every expression statement, assignments included, but
                    // checkVariables uses only those that are method calls.
                    listVdf = resource.getTypedNodeList(st, ASTNode.VARIABLE_DECLARATION_STATEMENT, false, true, false);
                    listMi = resource.getTypedNodeList(st, ASTNode.EXPRESSION_STATEMENT, false, true, false);
                    listAssign = getAssignList(st, resource);
                    listIf = resource.getTypedNodeList(st, ASTNode.IF_STATEMENT);
                }

                Iterator<ASTNode> ifStatementIt = listIf.iterator();
                while(ifStatementIt.hasNext()) {
                    IfStatement ifs = (IfStatement) ifStatementIt.next();

                    // Fresh for each if statement, so the addAll calls below append only this if's
                    // branch candidates.
                    List<Assignment> ifAssign = new ArrayList<Assignment>(0);
                    List<ASTNode> ifVar = new ArrayList<ASTNode>(0);
                    List<ASTNode> ifMi = new ArrayList<ASTNode>(0);

                    Expression ifExp = ifs.getExpression();

                    // The if condition feeds the same control set as the loop's own condition;
                    // e.g. if(count > max) makes count and max control names for the enclosing
                    // loop.
                    findCondition(resource, ifExp, node, controlList, cntrlVarHm);

                    Statement thenBody = ifs.getThenStatement();
                    if(null != thenBody) {
                        ifVar = resource.getTypedNodeList(thenBody, ASTNode.VARIABLE_DECLARATION_STATEMENT, false, true, false);
                        ifAssign = getAssignList(thenBody, resource);
                        ifMi = resource.getTypedNodeList(thenBody, ASTNode.EXPRESSION_STATEMENT, false, true, false);

                        // Each variable assigned in the then branch becomes a control name, since
                        // its value on a pass depends on the branch taken; e.g. in if(found)
                        // result = i; the target result is added.
                        Iterator<Assignment> ifIt = ifAssign.iterator();
                        while(ifIt.hasNext()) {
                            Assignment a = ifIt.next();
                            Expression lhs = a.getLeftHandSide();
                            // indexOf goes through ASTNode.equals, which is identity, so only this
                            // same node is skipped; another occurrence of the same variable is a
                            // separate node and is added.
                            if(controlList.indexOf(lhs) == -1) {
                                controlList.add(lhs);
                            }
                        }
                        listMi.addAll(ifMi);
                    }

                    Statement elseBody = ifs.getElseStatement();
                    if(null != elseBody) {
                        // Else-branch declarations and assignments are appended to the then-branch
                        // lists, so the loop below walks both branches' assignments; those from
                        // the then branch are already present and the indexOf check skips them.
                        ifVar.addAll(resource.getTypedNodeList(elseBody, ASTNode.VARIABLE_DECLARATION_STATEMENT, false, true, false));
                        ifAssign.addAll(getAssignList(elseBody, resource));
                        // This replaces ifMi instead of extending it; the then branch's calls were
                        // already appended to listMi above, so none of them are lost.
                        ifMi = resource.getTypedNodeList(elseBody, ASTNode.EXPRESSION_STATEMENT, false, true, false);

                        Iterator<Assignment> ifIt = ifAssign.iterator();
                        while(ifIt.hasNext()) {
                            Assignment a = ifIt.next();
                            Expression lhs = a.getLeftHandSide();
                            if(controlList.indexOf(lhs) == -1) {
                                controlList.add(lhs);
                            }
                        }
                        listMi.addAll(ifMi);
                    }

                    // Branch candidates join the loop-wide lists so checkVariables judges them
                    // like statements written directly in the body.
                    listVdf.addAll(ifVar);
                    listAssign.addAll(ifAssign);
                    // Stored even when findCondition found nothing in this if condition, so a loop
                    // whose only control names come from if branches still has an entry for
                    // isControlRelated to read.
                    cntrlVarHm.put(node, controlList);

                }
                // Called once per loop, after every if statement has widened the control set.
                checkVariables(node, listVdf, listAssign, listMi, resource, controlList, cntrlVarHm, notDependentList, newObjList);
            }
        }
    }

    /**
     * Accepts a VariableDeclarationFragment, an Assignment, or a name expression as stored in
     * newObjList; the last kind has no initializer, so only the name itself is compared.
     */
    private boolean isControlRelated(ASTNode node, ASTNode loopNode, CodeReviewResource resource, List<ASTNode> controlList, HashMap<ASTNode, List<ASTNode>> cntrlVarHm,
            List<ASTNode> notDependentList, List<ASTNode> newObjList) {
        // Returns true for a compound assignment, and when the target, its initializer, or any
        // simple name inside them resolves to the same binding as a recorded control variable. As
        // a side effect, variables initialized with a new object are added to newObjList.
        boolean retValue = false;
        if(null != node) {
            ASTNode init = null;
            ASTNode varName = null;
            int nodeType = node.getNodeType();
            if(nodeType == ASTNode.VARIABLE_DECLARATION_FRAGMENT) {
                init = ((VariableDeclarationFragment) node).getInitializer();
                varName = ((VariableDeclarationFragment) node).getName();
            } else if(nodeType == ASTNode.ASSIGNMENT) {
                init = ((Assignment) node).getRightHandSide();
                varName = ((Assignment) node).getLeftHandSide();
                // A compound assignment such as `total += 1` depends on the target's prior value.
                retValue = ((Assignment) node).getOperator() != Assignment.Operator.ASSIGN;
            } else {
                varName = node;
            }

            // check if varName is related to loop related variables and then do
            // the following statements.

            List<ASTNode> controlVars = cntrlVarHm.get(loopNode);
            // With no entry for the loop nothing is compared, so only a compound assignment counts
            // as related and every other declaration and assignment in the body is treated as
            // independent.
            if(null != controlVars) {
                Iterator<ASTNode> controlIt = controlVars.iterator();
                // Stops at the first control name with the same binding as the target; e.g. with a
                // control name i, the assignment i = 0 matches here at once.
                while(controlIt.hasNext() && !retValue) {
                    // A null receiver stored by findCondition passes this cast, and getBinding
                    // maps it to null, so it never matches.
                    Expression exp = (Expression) controlIt.next();
                    retValue = isSimilar(getBinding(varName), getBinding(exp));
                }
                // Reached only when the target itself matched no control name.
                if(null != init && !retValue) {

                    int initType = init.getNodeType();
                    // a variable initialized with a new object is recorded in newObjList
                    // A name already recorded by an enclosing loop, met again by the inner loop, stays a new object.
                    if(initType == ASTNode.CLASS_INSTANCE_CREATION) {
                        if(!newObjList.contains(varName)) {
                            newObjList.add(varName);
                        }
                        // Returning true keeps the variable out of notDependentList, so a
                        // new-object variable is reported once, through newObjList, not twice;
                        // e.g. StringBuilder sb = new StringBuilder(); lands only in newObjList
                        // unless sb already matched a control name.
                        retValue = true;
                    } else if(initType == ASTNode.SIMPLE_NAME) {
                        // A plain copy such as int n = size; is related when size resolves to the
                        // same binding as a control name.
                        SimpleName sn = (SimpleName) init;
                        controlIt = controlVars.iterator();
                        while(controlIt.hasNext() && !retValue) {
                            Expression exp = (Expression) controlIt.next();
                            retValue = isSimilar(getBinding(sn), getBinding(exp));
                        }
                    } else {
                        // consider more than one sn in initializer expression
                        List<ASTNode> snList = resource.getTypedNodeList(init, ASTNode.SIMPLE_NAME);
                        Iterator<ASTNode> it = snList.iterator();
                        // Every simple name in the initializer is tried, method and type names
                        // included; e.g. for x = list.get(i) + 1 the names list, get and i are
                        // compared in turn, and a control i alone makes it related.
                        while(it.hasNext()) {
                            SimpleName sn = (SimpleName) it.next();
                            controlIt = controlVars.iterator();
                            while(controlIt.hasNext() && !retValue) {
                                Expression exp = (Expression) controlIt.next();
                                retValue = isSimilar(getBinding(sn), getBinding(exp));
                            }
                        }
                    }
                }
                // Also covers targets that are not one name, such as a field access or an array
                // element, where any name inside may match; e.g. arr[i] = 0 is related when i is a
                // control name.
                if(null != varName && !retValue) {

                    // consider more than one sn in the variable expression
                    if(varName.getNodeType() == ASTNode.SIMPLE_NAME) {
                        SimpleName sn = (SimpleName) varName;
                        controlIt = controlVars.iterator();
                        while(controlIt.hasNext() && !retValue) {
                            Expression exp = (Expression) controlIt.next();
                            retValue = isSimilar(getBinding(sn), getBinding(exp));
                        }
                    } else {
                        List<ASTNode> snList = resource.getTypedNodeList(varName, ASTNode.SIMPLE_NAME);
                        Iterator<ASTNode> it = snList.iterator();
                        while(it.hasNext()) {
                            SimpleName sn = (SimpleName) it.next();
                            controlIt = controlVars.iterator();
                            while(controlIt.hasNext() && !retValue) {
                                Expression exp = (Expression) controlIt.next();
                                retValue = isSimilar(getBinding(sn), getBinding(exp));
                            }
                        }
                    }
                }
            }
        }
        return retValue;
    }

    /**
     * Nodes match only through equal, non-null bindings, so an unresolved name, or an expression
     * that getBinding cannot map to a name, never matches anything.
     */
    private boolean isSimilar(IBinding b1, IBinding b2) {
        boolean retValue = false;
        if(b1 != null && b2 != null) {
            if(b1.equals(b2)) {
                retValue = true;
            }
        }
        return retValue;
    }

    /**
     * Maps an expression to the binding it stands for. A call is replaced by its receiver, so
     * it.next() yields the binding of it, while an unqualified next() yields null; only one level
     * is unwrapped, so for a().b() the receiver is itself a call and yields null. A qualified name
     * resolves as a whole, so a.b gives b's binding, and this.count gives count's. Other
     * expressions, such as literals or array accesses, yield null.
     */
    private IBinding getBinding(ASTNode exp) {
        IBinding binding = null;
        ASTNode current = exp;
        if(null != current) {
            int currentType = current.getNodeType();
            if(currentType == ASTNode.METHOD_INVOCATION) {
                current = ((MethodInvocation) current).getExpression();
                if(null != current) {
                    currentType = current.getNodeType();
                }
            }
            if(null != current && (currentType == ASTNode.SIMPLE_NAME || currentType == ASTNode.QUALIFIED_NAME)) {
                binding = ((Name) current).resolveBinding();
            } else if(null != current && currentType == ASTNode.FIELD_ACCESS) {
                binding = ((FieldAccess) current).getName().resolveBinding();
            }
        }
        return binding;
    }

    /**
     * Adds the variables the condition depends on to controlList and maps the loop to it. The names
     * are collected only when some variable was found, so an unqualified call such as `hasNext()`
     * adds its null receiver but collects no further names.
     */
    private void findCondition(CodeReviewResource resource, ASTNode exp, ASTNode node, List<ASTNode> controlList, HashMap<ASTNode, List<ASTNode>> cntrlVarHm) {
        // expLoop holds the last control name found, and its being non-null is what enables the
        // name collection at the end; expMain is the expression that collection walks.
        ASTNode expLoop = null;
        ASTNode expMain = exp;
        if(null != exp) {
            int expType = exp.getNodeType();
            // For while(it.hasNext()) the receiver it becomes a control name.
            if(expType == ASTNode.METHOD_INVOCATION) {
                expLoop = ((MethodInvocation) exp).getExpression();
                if(!controlList.contains(expLoop)) {
                    controlList.add(expLoop);
                }
            } else if(expType == ASTNode.INSTANCEOF_EXPRESSION) {
                // For obj instanceof Foo the tested operand obj is recorded, as the whole
                // expression when it is not a simple name.
                expLoop = ((InstanceofExpression) exp).getLeftOperand();
                if(!controlList.contains(expLoop)) {
                    controlList.add(expLoop);
                }
            } else if(expType == ASTNode.INFIX_EXPRESSION) {

                // Each infix expression the search returns is examined by its own two operands.
                List<ASTNode> ieList = resource.getTypedNodeList(exp, ASTNode.INFIX_EXPRESSION, true, true, false);
                Iterator<ASTNode> ieIt = ieList.iterator();

                while(ieIt.hasNext()) {
                    InfixExpression ie = (InfixExpression) ieIt.next();
                    // Overwritten on each pass, so after the loop expMain is the last infix
                    // expression returned, and the name collection below walks that node rather
                    // than exp.
                    expMain = ie;
                    Expression lhs = ie.getLeftOperand();
                    Expression rhs = ie.getRightOperand();

                    String operator = ie.getOperator().toString();

                    if(null != lhs && null != rhs) {
                        int lhsType = lhs.getNodeType();
                        int rhsType = rhs.getNodeType();

                        // For a conditional operator only one operand is taken: in done || i < n
                        // the left simple name done is recorded and the right operand is not read
                        // here.
                        if(COND_AND.equals(operator) || COND_OR.equals(operator)) {

                            // the right operand is only looked at when the left one gives no variable
                            if(lhsType == ASTNode.SIMPLE_NAME) {
                                expLoop = lhs;
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            } else if(lhsType == ASTNode.QUALIFIED_NAME) {
                                // Only the qualifier is recorded, e.g. cfg for cfg.enabled.
                                expLoop = ((QualifiedName) lhs).getQualifier();
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            } else if(lhsType == ASTNode.METHOD_INVOCATION) {
                                expLoop = ((MethodInvocation) lhs).getExpression();
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            } else if(lhsType == ASTNode.PREFIX_EXPRESSION) {
                                // Parentheses are stripped so !(done) reads like !done; a negated
                                // operand of any kind not listed below adds nothing, and the right
                                // operand is still not read.
                                ASTNode temp = ASTHelper.removeParenthesis(((PrefixExpression) lhs).getOperand());
                                int tempType = temp.getNodeType();
                                if(tempType == ASTNode.SIMPLE_NAME) {
                                    expLoop = temp;
                                    if(!controlList.contains(expLoop)) {
                                        controlList.add(expLoop);
                                    }
                                } else if(tempType == ASTNode.QUALIFIED_NAME) {
                                    expLoop = ((QualifiedName) temp).getQualifier();
                                    if(!controlList.contains(expLoop)) {
                                        controlList.add(expLoop);
                                    }
                                } else if(tempType == ASTNode.METHOD_INVOCATION) {
                                    expLoop = ((MethodInvocation) temp).getExpression();
                                    if(!controlList.contains(expLoop)) {
                                        controlList.add(expLoop);
                                    }
                                } else if(tempType == ASTNode.INSTANCEOF_EXPRESSION) {
                                    expLoop = ((InstanceofExpression) temp).getLeftOperand();
                                    if(!controlList.contains(expLoop)) {
                                        controlList.add(expLoop);
                                    }
                                }
                            } else if(rhsType == ASTNode.SIMPLE_NAME) {
                                expLoop = rhs;
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            } else if(rhsType == ASTNode.QUALIFIED_NAME) {
                                expLoop = ((QualifiedName) rhs).getQualifier();
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            } else if(rhsType == ASTNode.METHOD_INVOCATION) {
                                expLoop = ((MethodInvocation) rhs).getExpression();
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            } else if(rhsType == ASTNode.INSTANCEOF_EXPRESSION) {
                                expLoop = ((InstanceofExpression) rhs).getLeftOperand();
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            } else if(rhsType == ASTNode.PREFIX_EXPRESSION) {
                                // Unlike the left side, a negated right operand is recorded
                                // whatever its kind once parentheses are removed; for x > 0 &&
                                // !it.hasNext() the call it.hasNext() itself is added, and
                                // getBinding later maps it to it.
                                expLoop = ASTHelper.removeParenthesis(((PrefixExpression) rhs).getOperand());
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            }

                        } else {

                            // Any other operator, such as a comparison, reads both operands
                            // independently; e.g. i < list.size() records i from the left and the
                            // receiver list from the right.
                            if(lhsType == ASTNode.SIMPLE_NAME) {
                                expLoop = lhs;
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            } else if(lhsType == ASTNode.QUALIFIED_NAME) {
                                expLoop = ((QualifiedName) lhs).getQualifier();
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            } else if(lhsType == ASTNode.METHOD_INVOCATION) {
                                expLoop = ((MethodInvocation) lhs).getExpression();
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            }

                            if(rhsType == ASTNode.SIMPLE_NAME) {
                                expLoop = rhs;
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            }
                            // These are separate ifs rather than an else chain, but a node has one
                            // type, so at most one of the three applies.
                            if(rhsType == ASTNode.QUALIFIED_NAME) {
                                expLoop = ((QualifiedName) rhs).getQualifier();
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            }
                            if(rhsType == ASTNode.METHOD_INVOCATION) {
                                expLoop = ((MethodInvocation) rhs).getExpression();
                                if(!controlList.contains(expLoop)) {
                                    controlList.add(expLoop);
                                }
                            }
                        }
                    }
                }
            } else {
                // A condition that is not a call, instanceof or infix expression: !done records
                // done, !queue.isEmpty() records queue, and a bare name records itself or, when
                // qualified, its qualifier.
                if(expType == ASTNode.PREFIX_EXPRESSION) {
                    ASTNode temp = ASTHelper.removeParenthesis(((PrefixExpression) exp).getOperand());
                    int tempType = temp.getNodeType();
                    if(tempType == ASTNode.SIMPLE_NAME) {
                        expLoop = temp;
                        if(!controlList.contains(expLoop)) {
                            controlList.add(expLoop);
                        }
                    } else if(tempType == ASTNode.QUALIFIED_NAME) {
                        expLoop = ((QualifiedName) temp).getQualifier();
                        if(!controlList.contains(expLoop)) {
                            controlList.add(expLoop);
                        }
                    } else if(tempType == ASTNode.METHOD_INVOCATION) {
                        expLoop = ((MethodInvocation) temp).getExpression();
                        if(!controlList.contains(expLoop)) {
                            controlList.add(expLoop);
                        }
                    } else if(tempType == ASTNode.INSTANCEOF_EXPRESSION) {
                        expLoop = ((InstanceofExpression) temp).getLeftOperand();
                        if(!controlList.contains(expLoop)) {
                            controlList.add(expLoop);
                        }
                    }
                } else if(expType == ASTNode.SIMPLE_NAME) {
                    expLoop = exp;
                    if(!controlList.contains(expLoop)) {
                        controlList.add(expLoop);
                    }
                } else if(expType == ASTNode.QUALIFIED_NAME) {
                    expLoop = ((QualifiedName) exp).getQualifier();
                    if(!controlList.contains(expLoop)) {
                        controlList.add(expLoop);
                    }
                }
            }

            // When nothing was recorded, as for while(true), no further names are added and no map
            // entry is made here.
            if(null != expLoop && null != expMain) {
                // collect every simple name of the conditional expression. Eg -
                // for(int i=0;i<abc.pqr;i++)
                List<ASTNode> tempExp = resource.getTypedNodeList(expMain, ASTNode.SIMPLE_NAME);
                Iterator<ASTNode> tempit = tempExp.iterator();
                while(tempit.hasNext()) {
                    SimpleName temp = (SimpleName) tempit.next();
                    if(!controlList.contains(temp)) {
                        controlList.add(temp);
                    }
                }
                // for loop initializers
                if(node != null && node.getNodeType() == ASTNode.FOR_STATEMENT) {
                    // Every name in each initializer joins the control set; e.g. int i = 0, n =
                    // items.size() adds i, n, items and size, so later uses of n count as
                    // dependent.
                    List< ? > initList = ((ForStatement) node).initializers();
                    Iterator< ? > initIt = initList.iterator();
                    while(initIt.hasNext()) {
                        ASTNode initTemp = (ASTNode) initIt.next();
                        List<ASTNode> temp2 = resource.getTypedNodeList(initTemp, ASTNode.SIMPLE_NAME);
                        Iterator<ASTNode> tempit2 = temp2.iterator();
                        while(tempit2.hasNext()) {
                            SimpleName temp = (SimpleName) tempit2.next();
                            if(!controlList.contains(temp)) {
                                controlList.add(temp);
                            }
                        }
                    }

                }
                // node is the loop even when this call came from an if condition, so all
                // conditions in the body feed that loop's single entry.
                cntrlVarHm.put(node, controlList);
            }
        }

    }

    /**
     * Works in four passes in a fixed order: method-call statements widen the control set,
     * declarations and then assignments are sorted into related or independent, and finally the
     * listed findings are rechecked against the grown set. Because calls come first, a later
     * list.add(x) in the body already makes an earlier int x = 5 count as related.
     */
    private void checkVariables(ASTNode node, List<ASTNode> listVdf, List<Assignment> listAssign, List<ASTNode> miList, CodeReviewResource resource, List<ASTNode> controlList,
            HashMap<ASTNode, List<ASTNode>> cntrlVarHm, List<ASTNode> notDependentList, List<ASTNode> newObjList) {
        // to handle condition b!=null, b.cleanup()

        Iterator<ASTNode> miIt = miList.iterator();
        while(miIt.hasNext()) {
            ExpressionStatement es = (ExpressionStatement) miIt.next();
            Expression exp = es.getExpression();
            if(null != exp) {
                int expType = exp.getNodeType();
                if(expType == ASTNode.METHOD_INVOCATION) {
                    if(expType != ASTNode.CLASS_INSTANCE_CREATION) {
                        // Every simple name of the call, receiver, method name and arguments
                        // alike, becomes a control name; e.g. b.cleanup() adds b and cleanup.
                        List<ASTNode> tempExp = resource.getTypedNodeList(exp, ASTNode.SIMPLE_NAME);
                        Iterator<ASTNode> tempit = tempExp.iterator();
                        while(tempit.hasNext()) {
                            SimpleName temp = (SimpleName) tempit.next();
                            if(!controlList.contains(temp)) {
                                controlList.add(temp);
                                // The map already points at controlList once it has an entry for
                                // this loop; the put matters when the loop had none yet.
                                cntrlVarHm.put(node, controlList);
                            }
                        }
                    }
                }
            }
        }

        // to handle variable declaration statement
        Iterator<ASTNode> vdsIt = listVdf.iterator();
        while(vdsIt.hasNext()) {
            // Each fragment of a declaration is judged alone; e.g. in int a = i, b = 3; with i a
            // control name, a becomes a control name and b is reported.
            VariableDeclarationStatement vds = (VariableDeclarationStatement) vdsIt.next();
            Iterator< ? > itFrag = vds.fragments().iterator();
            while(itFrag.hasNext()) {
                VariableDeclarationFragment vdf = (VariableDeclarationFragment) itFrag.next();
                SimpleName vdfName = vdf.getName();
                Expression vdfInit = vdf.getInitializer();
                // A related declaration spreads control status to its own name, unless that name was
                // given a new object and waits in newObjList, and to every name in its initializer.
                // An unrelated one is reported unless it was already recorded.
                if(isControlRelated(vdf, node, resource, controlList, cntrlVarHm, notDependentList, newObjList)) {
                    if(!controlList.contains(vdfName) && !newObjList.contains(vdfName)) {
                        controlList.add(vdfName);
                        cntrlVarHm.put(node, controlList);
                    }

                    if(null != vdfInit) {
                        List<ASTNode> tempExp = resource.getTypedNodeList(vdfInit, ASTNode.SIMPLE_NAME);
                        Iterator<ASTNode> tempit = tempExp.iterator();
                        while(tempit.hasNext()) {
                            SimpleName temp = (SimpleName) tempit.next();
                            if(!controlList.contains(temp)) {
                                controlList.add(temp);
                                cntrlVarHm.put(node, controlList);
                            }
                        }
                    }

                } else {
                    if(!notDependentList.contains(vdf)) {
                        notDependentList.add(vdf);
                    }
                }
            }
        }

        // to handle assignments, add the var to controlList and check if all its
        // dependencies are constants
        Iterator<Assignment> assignIt = listAssign.iterator();
        while(assignIt.hasNext()) {
            Assignment assign = assignIt.next();
            Expression lhs = assign.getLeftHandSide();
            Expression rhs = assign.getRightHandSide();
            // A related assignment, compound ones such as sum += x included, spreads control
            // status to its target and to each name on its right; e.g. total = price * qty with
            // price a control name adds total, price and qty.
            if(isControlRelated(assign, node, resource, controlList, cntrlVarHm, notDependentList, newObjList)) {
                if(!controlList.contains(lhs) && !newObjList.contains(lhs)) {
                    controlList.add(lhs);
                    cntrlVarHm.put(node, controlList);
                }
                if(null != rhs) {
                    List<ASTNode> tempExp = resource.getTypedNodeList(rhs, ASTNode.SIMPLE_NAME);
                    Iterator<ASTNode> tempit = tempExp.iterator();
                    while(tempit.hasNext()) {
                        SimpleName temp = (SimpleName) tempit.next();
                        if(!controlList.contains(temp)) {
                            controlList.add(temp);
                            cntrlVarHm.put(node, controlList);
                        }
                    }
                }
            } else {
                if(!notDependentList.contains(assign)) {
                    notDependentList.add(assign);
                }
            }
        }

        // Entries judged independent earlier inside this loop are checked again against the
        // control set grown above. Any entry that now matches is removed and not reported, and its
        // name joins the control set.
        Iterator<ASTNode> notDepIt = notDependentList.iterator();

        while(notDepIt.hasNext()) {
            ASTNode var = notDepIt.next();
            // Entries are the Assignments and VariableDeclarationFragments added above; e.g. int
            // step = 2; followed by j = i + step; first reports step, then the assignment adds
            // step to the control set, so step matches here and is dropped.
            Expression expName = var.getNodeType() == ASTNode.ASSIGNMENT ? ((Assignment) var).getLeftHandSide() : ((VariableDeclarationFragment) var).getName();
            // Only entries starting inside this loop's source range are rechecked; for a loop at
            // offset 100 with length 50, offsets 100 through 149 qualify, so findings from a
            // separate earlier loop stay as they are.
            if(var.getStartPosition() >= node.getStartPosition() && var.getStartPosition() < node.getStartPosition() + node.getLength()
                    && isControlRelated(var, node, resource, controlList, cntrlVarHm, notDependentList, newObjList)) {
                if(!controlList.contains(expName)) {
                    controlList.add(expName);
                    cntrlVarHm.put(node, controlList);
                }
                // Removal must go through the iterator; removing from the list directly during the
                // walk would throw ConcurrentModificationException.
                notDepIt.remove();
            }
        }

        // Checked in full, not only for this loop; e.g. Foo f = new Foo(); int k = f.size + i;
        // with i a control name: the second declaration adds f to the control set, so f is removed
        // here and not reported.
        Iterator<ASTNode> newObjIt = newObjList.iterator();

        while(newObjIt.hasNext()) {
            ASTNode objName = newObjIt.next();
            // Given only a name there is no initializer, so isControlRelated compares the name
            // alone and cannot add to newObjList while this iterator walks it.
            if(isControlRelated(objName, node, resource, controlList, cntrlVarHm, notDependentList, newObjList)) {
                if(!controlList.contains(objName)) {
                    controlList.add(objName);
                    cntrlVarHm.put(node, controlList);
                }
                // A removed entry is no longer reported by analyze for this method.
                newObjIt.remove();
            }
        }

    }
}

package com.ibm.xtools.analysis.codereview.java.rules.threads;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SynchronizedStatement;

/**
 * Consider performing a 'notify' or 'notifyAll' only when the code has actually changed the data 
 * on which the object is waiting, to prevent the threads from needlessly waking up and checking 
 * their waiting condition over and over again, even when the synchronized data remains unchanged.
 * 
 * e.g. synchronized(changed) {changed.notifyAll();}
 * 
 */
public class RuleAvoidNotifyWithoutChange extends AbstractAnalysisRule {

    private static final String NOTIFY = "notify"; //$NON-NLS-1$
    private static final String NOTIFYALL = "notifyAll"; //$NON-NLS-1$

    /**
     * Flags a synchronized block whose body is exactly one statement: a notify or notifyAll call
     * on the object being locked. For example, synchronized(this){notify();} is flagged. A block
     * that assigns a field before notifying is not.
     */
    public void analyze(AnalysisHistory history) {

        String historyID = history.getHistoryId();
        CodeReviewResource resource = 
            (CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource");
        
        // all SynchronizedStatements
        List<ASTNode> list = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.SYNCHRONIZED_STATEMENT);

        Iterator<ASTNode> it = list.iterator();
        while (it.hasNext()) {
            
            SynchronizedStatement ss = (SynchronizedStatement) it.next();
            Expression ssExp = ss.getExpression(); // e.g. 'changed' in synchronized(changed)
            Block body = ss.getBody();  // body of the synchronized statement
            
            // is body non-null and body size == 1
            if (body != null) {
                List ls = body.statements();
                // Any second statement excludes the block, even a lone ';', because JDT keeps it
                // as an EmptyStatement.
                if (ls.size() == 1) {
                    Object o = ls.get(0);
                    // is the only statement an expression
                    if (o != null && o instanceof ExpressionStatement) {
                        Expression e = ((ExpressionStatement) o).getExpression();
                        // is the expression a method invocation
                        if( e != null && e.getNodeType() == ASTNode.METHOD_INVOCATION) {
                            // get the method invocation name e.g. notify e.g. synchronized(changed) { changed.notify();}
                            String name = ((MethodInvocation)e).getName().getFullyQualifiedName();
                            // This is null for an unqualified notify(). isSimilar then treats the
                            // call as made on this.
                            Expression exp = ((MethodInvocation)e).getExpression(); // e.g. 'changed' in changed.notify()
                            if (isSimilar(ssExp, exp) && 
                               (NOTIFY.equals(name) || NOTIFYALL.equals(name))) {
                                resource.generateResultsForASTNode(this, historyID, ss);
                            }
                        }
                    }
                }
            }
        }
    }
    
    // compare two expressions 
    private boolean isSimilar(ASTNode exp1, ASTNode exp2) {
        
        // Returns true when the lock expression and the call receiver denote the same target. The
        // two expressions must be of the same node kind. For example, this.f against f
        // (FIELD_ACCESS against SIMPLE_NAME) never matches.
        boolean retValue = false;
        IBinding b1 = null, b2 = null;
        String varName1 = null, varName2 = null;
        
        // A null expression is coded as NULL_LITERAL, so the kind comparisons below need no null
        // checks.
        int exp1Type = ASTNode.NULL_LITERAL;
        if (exp1 != null) {
            exp1Type = exp1.getNodeType();
        }
        
        int exp2Type = ASTNode.NULL_LITERAL;
        if (exp2 != null) {
            exp2Type = exp2.getNodeType();
        }
        
        boolean isThis = false;
        
        // compare of instances
        if (exp1Type == ASTNode.SIMPLE_NAME && exp2Type == ASTNode.SIMPLE_NAME) { // e.g. synchronized(v1) { v1.notify(); }
            b1 = ((SimpleName)exp1).resolveBinding();
            // Both the text and the binding must agree, so a local v1 shadowing a field v1 differs
            // by binding.
            varName1 = ((SimpleName)exp1).toString();
            b2 = ((SimpleName)exp2).resolveBinding();
            varName2 = ((SimpleName)exp2).toString();
            
        } else if (exp1Type == ASTNode.FIELD_ACCESS && exp2Type == ASTNode.FIELD_ACCESS) { // e.g. synchronized(this.field1) {this.field1.notify(); }
            
            SimpleName faName1 = ((FieldAccess)exp1).getName();
            SimpleName faName2 = ((FieldAccess)exp2).getName();   
            b1 = faName1.resolveBinding();
            varName1 = faName1.toString();
            b2 = faName2.resolveBinding();
            varName2 = faName2.toString();
            
        } else if (exp1Type == ASTNode.QUALIFIED_NAME && exp2Type == ASTNode.QUALIFIED_NAME) { // e.g. synchronized (v1.field1) {v1.field1.notify(); }
            b1 = ((QualifiedName)exp1).getName().resolveBinding();
            // The full text is compared but only the last segment's binding. For example, a.f and
            // b.f fail on text.
            varName1 = ((QualifiedName)exp1).toString();
            b2 = ((QualifiedName)exp2).getName().resolveBinding();
            varName2 = ((QualifiedName)exp2).toString();
            
        } else if (exp1Type == ASTNode.THIS_EXPRESSION && exp2Type == ASTNode.THIS_EXPRESSION) { // e.g. synchronized(this) { this.notify(); }
            
            // Qualifiers are not compared, so Outer.this and this also count as the same.
            isThis = true;
        }
        
        // compare either this or instances
        if ( isThis || 
            (b1 != null && b2 != null && 
            varName1.equals(varName2) && b1.isEqualTo(b2))) {
            retValue = true;
        }
        
        // compare implied this instances and actual this, e.g. synchronized(this) {notify();}
        if (exp2 == null && exp1Type == ASTNode.THIS_EXPRESSION) {
            retValue = true;
        } else if (exp1 == null && exp2Type == ASTNode.THIS_EXPRESSION) {
            retValue = true;
        } else if (exp1 == null && exp2 == null) {
            retValue = true;
        }
        
        return retValue;
    }
}

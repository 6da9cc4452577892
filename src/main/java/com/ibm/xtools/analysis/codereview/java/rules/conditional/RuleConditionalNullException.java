/*
 * Flags code that uses a variable on a path where a condition has just shown it to be null.
 * analyze visits each if statement in the methods that MDFILTERS keeps, for every class in the
 * compilation unit, and looks at the infix expressions in its condition. A short-circuit pair such
 * as `x == null && x.foo()` goes to checkSig. checkSig matches the null-tested name against the
 * receiver or qualifier on the other side. A plain `x == null` or `x != null` test instead sends
 * the branch taken when x is null to checkBody. Both paths compare resolved bindings through
 * getBinding and findSimilar, so two names match only when they resolved to the same variable.
 */
package com.ibm.xtools.analysis.codereview.java.rules.conditional;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.Statement;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

public class RuleConditionalNullException extends AbstractAnalysisRule {
	
	/**
	 * These operator strings are compared with InfixExpression.Operator.toString(), so they must
	 * match the Java source spelling exactly.
	 */
	private static final String COND_OR = "||";//$NON-NLS-1$
	private static final String COND_AND = "&&";//$NON-NLS-1$
	private static final String COND_NOTEQUAL = "!=";//$NON-NLS-1$
	private static final String COND_EQUALS = "==";//$NON-NLS-1$
	/**
	 * This filter is applied to each class's method list before its if statements are read. The
	 * return value of ASTHelper.satisfy is not kept, so the filter is expected to act on the list
	 * passed in.
	 */
	private static final IRuleFilter MDFILTERS = 
		new ModifierRuleFilter(11, false);

	public RuleConditionalNullException() {
		super();
	}
	
	/**
	 * The compilation unit comes from the provider property keyed by this history id, and every
	 * result is reported under that same id.
	 */
	public void analyze(AnalysisHistory history) {
		
		final String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId,
				"codereview.java.resource");//$NON-NLS-1$
		List listOfTypeDeclarations =  resource.getTypedNodeList(resource.getResourceCompUnit(),ASTNode.TYPE_DECLARATION,false);
		
		// An if in a nested type's method is listed under each enclosing method too.
		Set handled = new HashSet();
		for (Iterator typeIt = listOfTypeDeclarations.iterator(); typeIt.hasNext();) {
			TypeDeclaration td = (TypeDeclaration) typeIt.next();
			if (!td.isInterface()) {
				List listOfMethodDeclarations = resource.getTypedNodeList(td,MethodDeclaration.METHOD_DECLARATION);
				ASTHelper.satisfy(listOfMethodDeclarations, MDFILTERS);
				
				for (Iterator methodIt = listOfMethodDeclarations.iterator(); methodIt.hasNext();) {
					MethodDeclaration md = (MethodDeclaration) methodIt.next();
					// These are the if statements the resource lists under this method. Each one
					// is judged on its own condition and branches.
					List listofIfStmt = resource.getTypedNodeList(md, ASTNode.IF_STATEMENT);
                    
		            for (Iterator ifIt = listofIfStmt.iterator(); ifIt.hasNext();) {
                        Statement thenStmt, elseStmt;
		                
		            	IfStatement ifStmt = (IfStatement) ifIt.next();
		            	// Set.add returns false for an if already seen, so its results are not
		            	// produced again from another enclosing method.
		            	if (!handled.add(ifStmt))
		            		continue;
		                thenStmt = ifStmt.getThenStatement();
		                elseStmt = ifStmt.getElseStatement();

		                // Parentheses are stripped so that a wrapped condition such as `((x ==
		                // null))` is searched from its real expression.
		                Expression exp = ASTHelper.removeParenthesis(ifStmt.getExpression());
		                // Each infix expression listed for the condition is examined separately.
		                // For `x == null && x.foo()`, it is the `&&` node that reaches the
		                // short-circuit branches below, because its left operand is an infix and
		                // its right operand is a method invocation.
		                for (Iterator iterator = resource.getTypedNodeList(exp, ASTNode.INFIX_EXPRESSION, true, true, false).iterator(); iterator.hasNext();) {
		                    boolean isEquals, isNotEquals;
		                    InfixExpression ie = (InfixExpression)iterator.next();
		                    String operator = ie.getOperator().toString();

		                    // Only == and != choose a branch in the null-literal cases below. Any
		                    // other operator leaves both flags false, and those cases then do
		                    // nothing.
		                    isEquals = COND_EQUALS.equals(operator);
		                    isNotEquals = COND_NOTEQUAL.equals(operator);

		                    Expression lhs = ASTHelper.removeParenthesis(ie.getLeftOperand());
		                    Expression rhs = ASTHelper.removeParenthesis(ie.getRightOperand());
		                    int lhsType = lhs.getNodeType();
		                    int rhsType = rhs.getNodeType();
		                    // This case is a null test on one side and a call on the other, e.g.
		                    // `x == null && x.foo()`, where checkSig matches x against the call's
		                    // receiver. The infix is passed first because checkSig casts its first
		                    // argument to InfixExpression.
		                    if (lhsType == ASTNode.INFIX_EXPRESSION && rhsType == ASTNode.METHOD_INVOCATION) {
		                        checkSig(lhs,rhs,operator,resource,historyId);
		                    } else if (rhsType == ASTNode.INFIX_EXPRESSION && lhsType == ASTNode.METHOD_INVOCATION) {
		                        checkSig(rhs,lhs,operator,resource,historyId);
		                    } else if (rhsType == ASTNode.INFIX_EXPRESSION && lhsType == ASTNode.INFIX_EXPRESSION) {            
		                        InfixExpression ieRight = (InfixExpression) rhs;
		                        Expression ieRightLhs = ASTHelper.removeParenthesis(ieRight.getLeftOperand());
		                        int ieRightLhsType = ieRightLhs.getNodeType();
		                        Expression ieRightRhs = ASTHelper.removeParenthesis(ieRight.getRightOperand());
		                        int ieRightRhsType = ieRightRhs.getNodeType();
		                        InfixExpression ieLeft = (InfixExpression) lhs;
		                        Expression ieLeftLhs = ASTHelper.removeParenthesis(ieLeft.getLeftOperand());
		                        int ieLeftLhsType = ieLeftLhs.getNodeType();
		                        Expression ieLeftRhs = ASTHelper.removeParenthesis(ieLeft.getRightOperand());
		                        int ieLeftRhsType = ieLeftRhs.getNodeType();
		                        // For `x == null && x.length > 0`, ieRight's left operand
		                        // `x.length` is a QualifiedName. checkSig receives `x.length`,
		                        // reads its qualifier x, and reports it because x matches the
		                        // null-tested name under `&&`.
		                        if ((ieRightLhsType == ASTNode.QUALIFIED_NAME) || (ieRightRhsType == ASTNode.QUALIFIED_NAME)) {
		                            List qn = resource.getTypedNodeList(ieRight, ASTNode.QUALIFIED_NAME,false);
		                            // remove(0) takes the first qualified name the resource lists
		                            // under ieRight.
		                            QualifiedName qName = (QualifiedName) qn.remove(0);
		                            //Then this is a qualified name on the right handside of infix as ie and the qualified name on the qname.
		                            //Now, sign of the qname and ie will have their signs compared to check for the similarity
		                            checkSig(ieLeft,qName,operator,resource,historyId);
		                        } else if ((ieLeftLhsType == ASTNode.QUALIFIED_NAME) || (ieLeftRhsType == ASTNode.QUALIFIED_NAME)) {
		                            // This mirrors the case above: the qualified name sits in the
		                            // left comparison, so the right comparison is tested as the
		                            // null check.
		                            List qn = resource.getTypedNodeList(ieLeft, ASTNode.QUALIFIED_NAME,false);
		                            QualifiedName qName = (QualifiedName) qn.remove(0);
		                            //Then this is a qualified name on the left handside of infix as ieLeft and the qualified name on the qname from ieLeft.
		                            //Now, sign of the qname and ieRight will have their signs compared to check for the similarity
		                            checkSig(ieRight,qName,operator,resource,historyId);
		                        } 
		                        else if((ieRightLhsType == ASTNode.FIELD_ACCESS) || (ieRightRhsType == ASTNode.FIELD_ACCESS))
		                        {
		                        	
		                        	// A field access such as `this.x` is passed whole, and
		                        	// checkSig then compares the binding of the accessed field's
		                        	// name.
		                        	List fieldAccesses = resource.getTypedNodeList(ieRight, ASTNode.FIELD_ACCESS,false);
		                            FieldAccess fieldAccess = (FieldAccess) fieldAccesses.remove(0);
		                            checkSig(ieLeft,fieldAccess,operator,resource,historyId);
		                        	
		                        }
		                        else if ((ieLeftLhsType == ASTNode.FIELD_ACCESS) || (ieLeftRhsType == ASTNode.FIELD_ACCESS)) {
		                            List fieldAccesses = resource.getTypedNodeList(ieLeft, ASTNode.FIELD_ACCESS,false);
		                            FieldAccess fieldAccess = (FieldAccess) fieldAccesses.remove(0);
		                            checkSig(ieRight,fieldAccess,operator,resource,historyId);
		                        } 
		                        
		                    } else if (((lhsType == ASTNode.FIELD_ACCESS) || (lhsType == ASTNode.SIMPLE_NAME)) && rhsType == ASTNode.NULL_LITERAL) { //check for a simplename matched in the thenStmt or elseStmt of ifStmt
		                        // The then block is scanned for `if (x == null) { x.foo(); }`, and
		                        // the else block for `if (x != null) {...} else { x.foo(); }`. In
		                        // both cases the scanned block is the one that runs when x is
		                        // null.
		                        if (isEquals)
		                            checkBody(thenStmt,lhs,resource,history);
		                        else if (isNotEquals)
		                            checkBody(elseStmt,lhs,resource,history);
		                    } else if (((rhsType == ASTNode.FIELD_ACCESS) || (rhsType == ASTNode.SIMPLE_NAME)) && lhsType == ASTNode.NULL_LITERAL) {
		                        // This is the same test written with null first, e.g. `null != x`.
		                        if (isEquals)
		                            checkBody(thenStmt,rhs,resource,history);
		                        else if (isNotEquals)
		                            checkBody(elseStmt,rhs,resource,history);
		                    }
		                }
		            }
				}
			}
		}
	}
	
	/**
	 * Two bindings match only when both resolved and are equal. An unresolved binding on either
	 * side never counts as a match.
	 */
	private boolean findSimilar(IBinding b1,IBinding b2) {
	    boolean retValue = false;
	    if (b1 != null && b2 != null)
	        if (b1.equals(b2))
	            retValue = true;
	    
	    return retValue;
	}
	
	/**
	 * Resolves the variable an expression refers to. A call chain is followed to its innermost
	 * receiver, so `a.b().c()` yields the binding of a. Names resolve directly, and a field access
	 * resolves through its field name. Anything else, including a call with no receiver, yields
	 * null.
	 */
	private IBinding getBinding(Expression exp) {
	    IBinding b = null;
	    Expression current = exp;
	    if (current != null && current.getNodeType() == ASTNode.METHOD_INVOCATION) {
	        current = findExpression((MethodInvocation)current);
	    }
	    
	    if (current != null) {
	        int type = current.getNodeType();
	        if ((type == ASTNode.SIMPLE_NAME) || (type == ASTNode.QUALIFIED_NAME)) 
	            b = ((Name)current).resolveBinding();
	        else if (type == ASTNode.FIELD_ACCESS)
	        	b = ((FieldAccess)current).getName().resolveBinding();
	    }
	    return b;
	}
	
	/**
	 * Recurses down receivers while they are method invocations and returns the first receiver
	 * that is not one. For an unqualified call such as `foo()` that receiver is null.
	 */
	private Expression findExpression(MethodInvocation exp) {
		Expression returnExp = exp.getExpression();
		if (returnExp instanceof MethodInvocation) 
			return findExpression((MethodInvocation)returnExp);
		else
			return returnExp;
	}
	
	/**
	 * Reports exp2 when exp1 is a null test on a name whose binding equals that of exp2's
	 * receiver, qualifier or field, and the joining operator means exp2 is evaluated only while
	 * that name is null. exp1 must be an InfixExpression; every caller in analyze passes one.
	 */
	private void checkSig(Expression exp1, Expression exp2, String ieOperator, CodeReviewResource resource, String historyId) {
	    if (exp1 != null && exp2 != null) {
	    	ASTNode node = null;
			InfixExpression ie2 = (InfixExpression) exp1;
			String opStr = ie2.getOperator().toString();
			
	        int exp2Type = exp2.getNodeType();
	        // The compared node is the call's receiver, the qualified name's qualifier or the
	        // field access itself. Any other kind leaves node null, which getBinding turns into
	        // null, so nothing is reported.
	        if (exp2Type == ASTNode.METHOD_INVOCATION) {
	            MethodInvocation mi = (MethodInvocation)exp2;
	            node = mi.getExpression();
	        } else if (exp2Type == ASTNode.QUALIFIED_NAME) {
	            QualifiedName qn = (QualifiedName)exp2;
	            node = qn.getQualifier();
	        }
	        else if (exp2Type == ASTNode.FIELD_ACCESS)
	        {
	        	/*
	        	 *  fld name's can be too deep so, just take the complete 
                 *  field access and match it.
                 */
	        	node = exp2; 
	        }
	        
	        //now check if the comparison holds
	        if (((COND_EQUALS.equals(opStr) && COND_AND.equals(ieOperator)) ||
	        		(COND_NOTEQUAL.equals(opStr) && COND_OR.equals(ieOperator)))) {
	            // Only `== null` under `&&` and `!= null` under `||` get here. In both forms the
	            // right operand runs only while the name is null: `x != null || x.foo()` calls foo
	            // on a null x.
	            Expression lhs2 = ie2.getLeftOperand();
	            int lhs2Type = lhs2.getNodeType();
	            Expression rhs2 = ie2.getRightOperand();
	            int rhs2Type = rhs2.getNodeType();
	            if (((lhs2Type == ASTNode.FIELD_ACCESS) || (lhs2Type == ASTNode.SIMPLE_NAME)) && rhs2Type == ASTNode.NULL_LITERAL) { //check for a simplename matched in the thenStmt or elseStmt of ifStmt
	                // The result is attached to exp2, the expression that uses the variable, not
	                // to the comparison.
	                if (findSimilar(getBinding((Expression)node),getBinding(lhs2)))
	                    resource.generateResultsForASTNode(this, historyId, exp2);
	            } else if (((rhs2Type == ASTNode.FIELD_ACCESS) || (rhs2Type == ASTNode.SIMPLE_NAME)) && lhs2Type == ASTNode.NULL_LITERAL) {
	                if (findSimilar(getBinding((Expression)node),getBinding(rhs2)))
	                    resource.generateResultsForASTNode(this, historyId, exp2);
	            }
	        }
	    }
	}
	
	/**
	 * Scans a branch that runs while rhs, the null-tested name or field, is null, and reports
	 * statements that use it. The scan stops at the first reported call or at the first statement
	 * that gives rhs a non-null value. Only a Block branch is scanned, so a single unbraced
	 * statement or a missing else produces nothing.
	 */
	private void checkBody(Statement stmt, Expression rhs, CodeReviewResource resource, AnalysisHistory history) {
		final String historyId = history.getHistoryId();		
		if (stmt != null) {
			//go thru all the statements, if the statement is a block
			if (stmt.getNodeType() == ASTNode.BLOCK) { //we can have more than one statement inside the Then or Else Statement
				// Statements are visited in source order, so a use is reported only if no earlier
				// statement gave rhs a non-null value.
				List statements = ((Block)stmt).statements();
				boolean foundAssignment = false;
				for (Iterator it = statements.iterator(); it.hasNext() && !foundAssignment;) {
					ASTNode node = (ASTNode) it.next();
					// An expression statement is unwrapped so that assignments and calls are
					// matched by the node type of their expression.
					if (node.getNodeType() == ASTNode.EXPRESSION_STATEMENT) 
						node = ((ExpressionStatement)node).getExpression();
					if (node != null) {
						int nodeType = node.getNodeType();
						// If the assigned expression mentions rhs, as in `y = x.size()` or
						// `x = x.trim()`, it is reported. An assignment that gives rhs a non-null
						// value then ends the scan, because later uses are no longer on a null value.
						if (nodeType == ASTNode.ASSIGNMENT) {
							Assignment a = (Assignment) node;
							if (checkRHS (a.getRightHandSide(), rhs, resource))
							{
								resource.generateResultsForASTNode(this, historyId, a);
							}
							// `x = null` does not end the scan, since checkNodeForRHSAssignment
							// ignores right sides that are the null literal.
							if (checkNodeForRHSAssignment(node, rhs, resource))
							{
								return;
							}
							
						} else if (nodeType == ASTNode.METHOD_INVOCATION) {
							// Calls listed under the statement are searched, so a nested `x.c()`
							// inside `a.b(x.c())` can match through its receiver x.
							List miList = resource.getTypedNodeList(node, ASTNode.METHOD_INVOCATION, true, true, false);
							for (Iterator miIt = miList.iterator(); miIt.hasNext();) {
								MethodInvocation mi = (MethodInvocation) miIt.next();
								// getBinding follows the call's receiver chain, so
								// `x.trim().length()` matches x. The first match is reported and
								// the scan ends, giving at most one call report per branch.
								if (findSimilar(getBinding(rhs),getBinding(mi.getExpression()))) {
									resource.generateResultsForASTNode(this, historyId, mi);
									return;
								}								
							} //go thru all the method invoke.. and raise a warning
						} else if (nodeType == ASTNode.VARIABLE_DECLARATION_STATEMENT) {
							VariableDeclarationStatement vds = (VariableDeclarationStatement) node;
							// Only the first fragment of the declaration is inspected.
							ASTNode fragment = (ASTNode) vds.fragments().get(0);
							// A nested assignment inside the initializer, as in `String s = (x =
							// make());`, also ends the scan when it gives rhs a non-null value.
							if (checkNodeForRHSAssignment(fragment, rhs, resource))
							{
								return;
							}
							// If this is a variable declaration fragment, then get a list of all the simplenames and check them against the rhs
							if ((fragment != null)&&(fragment.getNodeType() == ASTNode.VARIABLE_DECLARATION_FRAGMENT)&&(rhs.getNodeType() == ASTNode.SIMPLE_NAME)) {
								IBinding rhsBinding = getBinding(rhs);
								List simpleNames = resource.getTypedNodeList(fragment, ASTNode.SIMPLE_NAME);
								for (Iterator simpleNameIt = simpleNames.iterator(); simpleNameIt.hasNext();) {
									SimpleName simpleName = (SimpleName) simpleNameIt.next();
									// Any simple name in the fragment that has rhs's binding, such
									// as x in `int n = x.length;`, reports the whole declaration
									// once.
									if (findSimilar(getBinding(simpleName), rhsBinding))
									{
										resource.generateResultsForASTNode(this, historyId, vds);
										break;
									}									
								}
								
							}
							
						} 
						else {
							// Other statements, such as if, try or loops, are never reported on.
							// They only end the scan when some assignment inside them gives rhs a
							// non-null value.
							if (checkNodeForRHSAssignment(node, rhs, resource))
							{
								return;
							}
							
						} //we have try..catch, unary, etc 
						
					}
					
				}
				
			}
			
		}
		
	}
	
	/*
	 * Find out all assignment nodes and check if for a RHS Assignment 
	 */
	private boolean checkNodeForRHSAssignment(ASTNode node, Expression rhs,
			CodeReviewResource resource)
	{
		// Returns true when some assignment stores a value other than the null literal into the
		// variable bound like rhs. `x = new Foo()` gives true and `x = null` gives false.
		boolean isAssigned = false;
		List assignments = new ArrayList(1);
		if (node != null && node.getNodeType() == ASTNode.ASSIGNMENT)
		{
			// The node itself is added when it is an assignment, alongside those the typed list
			// finds under it. A repeated entry only re-tests the same assignment.
			assignments.add(node);
		}
		assignments.addAll(resource.getTypedNodeList(node, ASTNode.ASSIGNMENT));
		
		for (Iterator it = assignments.iterator(); it.hasNext()&& !isAssigned;)
		{
			Assignment a = (Assignment) it.next();
			Expression lhs = ASTHelper.removeParenthesis(a.getLeftHandSide());
			// The left side is unparenthesized, so `(x) = y` still matches. Any right side other
			// than the null literal counts, even a call that may return null.
			if (findSimilar(getBinding(lhs), getBinding(rhs))
					&& a.getRightHandSide().getNodeType() != ASTNode.NULL_LITERAL)
			{
				isAssigned = true;
			}
			
		}
		return isAssigned;
	}
	
	/*
	 * Find out if the RHS part of an expression uses the same variable
	 */
	private boolean checkRHS(Expression rhsExp, Expression exp2, CodeReviewResource resource)
	{
		// Returns true at the first simple name in rhsExp that is bound like exp2. For `y =
		// x.size()`, the names x and size are listed and x matches. Names with no resolved binding
		// never match.
		boolean retVal = false;
		if ((rhsExp != null) && (exp2 != null))
		{
			//Get simple names of the rhs expression.
			List l = resource.getTypedNodeList(rhsExp, ASTNode.SIMPLE_NAME);
			boolean cont = true;
			for (Iterator it = l.iterator(); it.hasNext() && cont;)
			{
				SimpleName sn = (SimpleName) it.next();
				if (findSimilar(getBinding(sn), getBinding(exp2)))
				{
					cont = false;
					retVal = true;
				}
			}
			
		}
		
		return retVal;
	}
}

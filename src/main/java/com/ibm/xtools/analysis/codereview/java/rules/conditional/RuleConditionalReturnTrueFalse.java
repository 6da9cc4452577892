/*
 * Reports if/else statements in boolean-returning methods whose branches only return opposite
 * boolean literals, as in `if (a > b) return true; else return false;`. analyze lists the method
 * declarations of the whole compilation unit and keeps those MDFILTER accepts. It then narrows
 * each method's if statements with IFFILTERS and checks the first statement of each branch. A
 * shared set keeps an if from being reported twice when it is listed under more than one method.
 */
package com.ibm.xtools.analysis.codereview.java.rules.conditional;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.IfElseStatementCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.IfElseStatementRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.IfThenStatementCountRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.BooleanLiteral;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.IfStatement;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.Statement;

public class RuleConditionalReturnTrueFalse extends AbstractAnalysisRule {
	
	/**
	 * These filters are applied together to each method's if list before the return checks.
	 */
	private static final IRuleFilter[] IFFILTERS = {
		new IfElseStatementRuleFilter(true),
		new IfThenStatementCountRuleFilter(1,true), 
		new IfElseStatementCountRuleFilter(1,true) };
	/**
	 * Keeps methods whose return type ReturnTypeRuleFilter matches against the name boolean.
	 */
	private static final IRuleFilter MDFILTER = 
		new ReturnTypeRuleFilter("boolean",true);//$NON-NLS-1$


	public RuleConditionalReturnTrueFalse() {
		super();
	}
	
	public void analyze(AnalysisHistory history) {
		
		final String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId,
				"codereview.java.resource");//$NON-NLS-1$
		ASTNode compUnit = resource.getResourceCompUnit();
		List listofMD =  resource.getTypedNodeList(compUnit, ASTNode.METHOD_DECLARATION);
		
		//Filter methods returning boolean
		ASTHelper.satisfy(listofMD, MDFILTER);
		
		// An if in a nested type's method is listed under each enclosing method too.
		Set reported = new HashSet();
		for (Iterator methodIt = listofMD.iterator(); methodIt.hasNext();) {
			MethodDeclaration md = (MethodDeclaration) methodIt.next();
			List list = resource.getTypedNodeList(md,ASTNode.IF_STATEMENT);
			
			//Filter if statements with else
			ASTHelper.satisfy(list, IFFILTERS);
			
			for (Iterator it = list.iterator(); it.hasNext();) {
				IfStatement ifStmt = (IfStatement) it.next();
				Statement thenStmt, elseStmt;

				Expression exp = ifStmt.getExpression();
				if (exp != null) {
					// The size test below allows at most one listed infix expression in the
					// condition. So a condition like `a > b` can be reported, while one that lists
					// several comparisons is not.
					List numList = resource.getTypedNodeList(exp, ASTNode.INFIX_EXPRESSION, true, true);
					thenStmt = ifStmt.getThenStatement();
					elseStmt = ifStmt.getElseStatement();

					//do a null check on the thenStmt and the elseStmt. we should have a return statement
					if ((thenStmt != null)&&(elseStmt != null)) {
						if (thenStmt.getNodeType() == ASTNode.BLOCK) {
							Block thenBlock = (Block)thenStmt;
							// A braced branch is reduced to its first statement, so `{ return
							// true; }` is treated like `return true;`.
							thenStmt = (Statement)thenBlock.statements().get(0);
						}
						if (elseStmt.getNodeType() == ASTNode.BLOCK) {
							Block elseBlock = (Block)elseStmt;
							elseStmt = (Statement)elseBlock.statements().get(0);
						}
						if (numList.size() <= 1 && thenStmt.getNodeType() == ASTNode.RETURN_STATEMENT && elseStmt.getNodeType() == ASTNode.RETURN_STATEMENT) {
							ReturnStatement thenReturn = (ReturnStatement)thenStmt;
							ReturnStatement elseReturn = (ReturnStatement)elseStmt;
							Expression thenRetExp = ASTHelper.removeParenthesis(thenReturn.getExpression());
							Expression elseRetExp = ASTHelper.removeParenthesis(elseReturn.getExpression());
							// A bare `return;` has no expression and is passed over.
							if ((thenRetExp != null) && (elseRetExp != null)) {
								if ((thenRetExp.getNodeType() == ASTNode.BOOLEAN_LITERAL) && (elseRetExp.getNodeType() == ASTNode.BOOLEAN_LITERAL)) {
									BooleanLiteral thenBool = (BooleanLiteral)thenRetExp;
									BooleanLiteral elseBool = (BooleanLiteral)elseRetExp;
									// The if is reported only when the literals differ: `return
									// true` paired with `return false` is flagged, but two equal
									// literals are not. reported.add runs after that test, so the
									// set holds only ifs that were reported.
									if (thenBool.booleanValue() != elseBool.booleanValue() && reported.add(ifStmt)) {
										resource.generateResultsForASTNode(this, historyId, ifStmt);
									}									
								}							
							}
						}
					}
				}
			}
		}
	}
}

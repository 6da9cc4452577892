/*
 * Reports local java.sql.Connection variables obtained inside a try statement that the try's
 * finally block does not close. For each try in each method, candidates come from initialized
 * declarations inside the try and from assignment statements placed directly in its body. Any
 * candidate whose name the method returns is dropped, using returnsConnection. close() calls in
 * the finally block then remove candidates by name through containsConnection, and whatever is
 * left is reported for that try.
 */
package com.ibm.xtools.analysis.codereview.java.rules.performance.memory;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.ExpressionStatement;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.ReturnStatement;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TryStatement;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleCloseJDBCConnectionInFinally extends AbstractAnalysisRule
{
	/**
	 * The resolved binding's qualified name must equal this string exactly, and no subtype check
	 * is made.
	 */
	private static final String CONNECT = "java.sql.Connection"; //$NON-NLS-1$
	private static final String CLOSE = "close"; //$NON-NLS-1$
	
	public void analyze(AnalysisHistory history)
	{
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		
		List<ASTNode> listOfMD = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
		Iterator<ASTNode> mdIterator = listOfMD.iterator();
		while (mdIterator.hasNext())
		{
			MethodDeclaration md = (MethodDeclaration) mdIterator.next();
			List<ASTNode> listOfTry = resource.getTypedNodeList(md, ASTNode.TRY_STATEMENT, false);
			Iterator<ASTNode> tryIterator = listOfTry.iterator();
			while (tryIterator.hasNext())
			{
				// The list is rebuilt for each try, so candidates and their close calls are
				// matched within one try statement only.
				List<ASTNode> connectionList = new ArrayList<ASTNode>(0);
				TryStatement ts = (TryStatement) tryIterator.next();
				List<ASTNode> listOfAssign = resource.getTypedNodeList(ts, ASTNode.VARIABLE_DECLARATION_FRAGMENT);
				Iterator<ASTNode> it = listOfAssign.iterator();
				while (it.hasNext())
				{
					VariableDeclarationFragment vdf = (VariableDeclarationFragment) it.next();
					Expression assignment = ASTHelper.removeParenthesis(vdf.getInitializer());
					ITypeBinding binding = null;
					
					// A declaration inside a nested try is left to that try, and a resource of this
					// try is closed by the try itself.
					if ((assignment != null) && !ASTHelper.isInParentOfType(vdf, TryStatement.class.getName(), ts)
						&& !ts.resources().contains(vdf.getParent()))
					{
						int assignType = assignment.getNodeType();
						// Only a method call initializer, such as
						// DriverManager.getConnection(url), or a plain name is typed. Any other
						// initializer shape leaves binding null, and the variable is ignored.
						if (assignType == ASTNode.METHOD_INVOCATION)
						{
							MethodInvocation mi = (MethodInvocation) assignment;
							binding = mi.getName().resolveTypeBinding();
						}
						else if (assignType == ASTNode.SIMPLE_NAME)
						{
							SimpleName sn = (SimpleName) assignment;
							binding = sn.resolveTypeBinding();
						}
						
						if ((binding != null) && CONNECT.equals(binding.getQualifiedName()))
						{
							SimpleName vdfName = vdf.getName();
							// A connection the method returns passes to its caller, so it is not
							// expected to be closed here.
							if (!returnsConnection(md, resource, vdfName))
							{
								// The declared name node is stored, not the initializer, because
								// containsConnection later compares names.
								connectionList.add(vdfName);
							}
						}
					}
				}
				
				Block tsBody = ts.getBody();
				listOfAssign = resource.getTypedNodeList(tsBody, ASTNode.EXPRESSION_STATEMENT, false);
				Iterator<ASTNode> assignIterator = listOfAssign.iterator();
				while (assignIterator.hasNext())
				{
					ExpressionStatement statement = (ExpressionStatement) assignIterator.next();
					Expression expression = statement.getExpression();

					// Only statements that are direct children of the try block count, so an
					// assignment inside an if or a loop within the try is ignored.
					if ((statement.getParent().equals(tsBody)) && (expression.getNodeType() == ASTNode.ASSIGNMENT))
					{
						Assignment assignStatement = (Assignment) expression;					
						ITypeBinding binding = null;
						Expression rhs = ASTHelper.removeParenthesis(assignStatement.getRightHandSide());
						
						if (rhs != null)
						{
							int rhsType = rhs.getNodeType();
							if (rhsType == ASTNode.METHOD_INVOCATION)
							{
								MethodInvocation mi = (MethodInvocation) rhs;
								binding = mi.getName().resolveTypeBinding();
							}
							else if (rhsType == ASTNode.SIMPLE_NAME)
							{
								SimpleName sn = (SimpleName) rhs;
								binding = sn.resolveTypeBinding();
							}
							
							if ((binding != null) && CONNECT.equals(binding.getQualifiedName()))
							{
								Expression lhs = ASTHelper.removeParenthesis(assignStatement.getLeftHandSide());
								
								// Only a plain name on the left is tracked; a target such as
								// this.conn or holder.conn is skipped.
								if ((lhs != null) && (lhs.getNodeType() == ASTNode.SIMPLE_NAME))
								{
									if (!returnsConnection(md, resource, (SimpleName)lhs))
									{
										connectionList.add(lhs);
									}									
								}
							}
						}
					}
				}
				
				// A try with candidates but no finally block keeps all of them, and all of them
				// are reported.
				if (!connectionList.isEmpty())
				{
					Block finallyBlock = ts.getFinally();
					if (finallyBlock != null)
					{
						List<ASTNode> listOfMI = resource.getTypedNodeList(finallyBlock, ASTNode.METHOD_INVOCATION);
						Iterator<ASTNode> it2 = listOfMI.iterator();
						while (it2.hasNext())
						{
							MethodInvocation mi = (MethodInvocation) it2.next();
							
							Expression exp = ASTHelper.removeParenthesis(mi.getExpression());
							
							// Only a receiver written as a name, as in conn.close(), can cancel a
							// candidate.
							if ((exp != null) && (exp.getNodeType() != ASTNode.FIELD_ACCESS) && (exp instanceof Name))
							{
								Name connName = (Name) exp;
								
								if (CLOSE.equals(mi.getName().getIdentifier()))
								{
									// Each close call removes only the first candidate with that
									// name. For example, conn declared from getConnection and
									// later reassigned in the body gives two entries. A single
									// conn.close() in finally removes the first, and the second is
									// still reported.
									int index = containsConnection(connectionList, connName);
									if (index != -1)
									{
										connectionList.remove(index);
									}
								}
							}
						}
					}			
				}
				
				// This runs even for an empty list, and reports the remaining name nodes.
				resource.generateResultsForASTNodes(this, historyId, connectionList);
			}
		}
	}
	
	/**
	 * Scans every return statement of the method in list order, and each return of a simple name
	 * overwrites the flag. The result therefore follows the last such return: with return conn;
	 * earlier and return other; later, it is false. Names are compared by identifier only, so
	 * another variable with the same name also counts.
	 */
	private boolean returnsConnection(MethodDeclaration node, CodeReviewResource resource, SimpleName vdfName)
	{
		boolean returnsConnection = false;
		List<ASTNode> listOfStmt = resource.getTypedNodeList(node, ASTNode.RETURN_STATEMENT);
		Iterator<ASTNode> stmtIterator = listOfStmt.iterator();
		while (stmtIterator.hasNext())
		{
			ReturnStatement rs = (ReturnStatement) stmtIterator.next();
			Expression exp = ASTHelper.removeParenthesis(rs.getExpression());
			
			if ((exp != null) && (exp.getNodeType() == ASTNode.SIMPLE_NAME))
			{
				SimpleName name = (SimpleName) exp;
				if (name.getIdentifier().equals(vdfName.getFullyQualifiedName()))
				{
					returnsConnection = true;
				}
				else
				{
					returnsConnection = false;
				}
			}
		}
		
		return returnsConnection;
	}
	
	/**
	 * Performs a linear search by full name and returns the first matching index, or -1 when there
	 * is none. The cast holds because connectionList is filled only with SimpleName nodes.
	 */
	private int containsConnection(List<ASTNode> list, Name name)
	{
		int size = list.size();
		int retVal = -1;
		
		for (int i = 0; (i < size) && (retVal == -1); i++)
		{
			if (((SimpleName)list.get(i)).getFullyQualifiedName().equals(name.getFullyQualifiedName()))
			{
				retVal = i;
			}
		}
		
		return retVal;
	}
}

/*
 * Reports closeEntry calls on a ZipOutputStream that close an entry with nothing written into it.
 * For each method body the invocations are split into a putNextEntry list and a closeEntry list.
 * Each putNextEntry is paired with the first remaining closeEntry that isEmpty accepts, and that
 * close is then removed so it pairs with only one put. isEmpty matches the two receivers by name
 * and binding. It then looks for a write on the same stream lying between their lines.
 */
package com.ibm.xtools.analysis.codereview.java.rules.performance.memory;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.SimpleName;

public class RuleAvoidEmptyZipJarFile extends AbstractAnalysisRule
{	
	/**
	 * Receiver types are tested against this class with ASTHelper.instanceOf.
	 */
	private static final String ZIP_FILE = "java.util.zip.ZipOutputStream"; //$NON-NLS-1$
	private static final IRuleFilter MIFILTER_PUTNEXT = new MethodNameRuleFilter("putNextEntry", true); //$NON-NLS-1$
	private static final IRuleFilter MIFILTER_CLOSEENTRY = new MethodNameRuleFilter("closeEntry", true); //$NON-NLS-1$
	private static final IRuleFilter MIFILTER_WRITE = new MethodNameRuleFilter("write", true); //$NON-NLS-1$
		
	public void analyze(AnalysisHistory history)
	{
		String historyID = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyID, "codereview.java.resource"); //$NON-NLS-1$
		
		List<ASTNode> listOfMD = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
		
		Iterator<ASTNode> it = listOfMD.iterator();
		while (it.hasNext())
		{
			MethodDeclaration md = (MethodDeclaration) it.next();
			Block body = md.getBody();
			
			// Abstract and interface methods have no body and so cannot be checked.
			if (body == null)
			{
				continue;
			}
			
			List<ASTNode> putNextList = resource.getTypedNodeList(body, ASTNode.METHOD_INVOCATION, false);
			// The copy is taken before either filter runs, so both lists start from the same
			// invocations of the body.
			List<ASTNode> closeEntryList = new ArrayList<ASTNode>(putNextList);
			ASTHelper.satisfy(putNextList, MIFILTER_PUTNEXT);
			ASTHelper.satisfy(closeEntryList, MIFILTER_CLOSEENTRY);
			
			Iterator<ASTNode> putNextIt = putNextList.iterator();
			while (putNextIt.hasNext())
			{
				MethodInvocation mi = (MethodInvocation) putNextIt.next();
				Expression putExp = mi.getExpression();
				// closeFlag ends the inner search at the first close that matches, so each put
				// reports at most one close.
				boolean closeFlag = true;
				Iterator<ASTNode> closeEntryIt = closeEntryList.iterator();

				while (closeEntryIt.hasNext() && closeFlag)
				{
					MethodInvocation miClose = (MethodInvocation) closeEntryIt.next();
					Expression closeExp = miClose.getExpression();
					if (isEmpty(putExp, closeExp, resource, md))
					{
						closeFlag = false;
						// The list is changed without going through its iterator. This is
						// tolerated because closeFlag is now false, so the loop exits before next
						// is called again, and each put gets a fresh iterator.
						closeEntryList.remove(miClose);
						// The close call is reported, not the put, because the close is where the
						// empty entry ends.
						resource.generateResultsForASTNode(this, historyID, miClose);
					}
				}
			}
		}	
	}
	
	/**
	 * Returns true when both receivers name the same ZipOutputStream, the closeEntry line is not
	 * before the putNextEntry line, and no write on that stream lies strictly between the two lines.
	 */
	private boolean isEmpty(Expression exp1, Expression exp2, CodeReviewResource resource, MethodDeclaration md)
	{
		boolean retVal = false;
		String name = ""; //$NON-NLS-1$
		IBinding expBinding = null;
		// name, expBinding and lineNum are declared outside the write loop, so a write whose
		// receiver is neither a name nor a field access keeps the values from the previous write.
		int lineNum = 0;
		
		if ((exp1 != null) && (exp2 != null))
		{
			IBinding putBinding = null;
			String putName = null;

			int exp1Type = exp1.getNodeType();
			int exp2Type = exp2.getNodeType();
			
			// A name contributes its full dotted text, while a field access contributes only its
			// field's simple name, so this.out and out compare equal by name; the bindings are
			// then left to tell them apart.
			if ((exp1Type == ASTNode.QUALIFIED_NAME) || (exp1Type == ASTNode.SIMPLE_NAME))
			{
				putName = (((Name)exp1).getFullyQualifiedName());
				putBinding = ((Name)exp1).resolveBinding();
			}
			else if (exp1Type == ASTNode.FIELD_ACCESS)
			{
				SimpleName faName = (((FieldAccess)exp1).getName());
				putName = faName.getFullyQualifiedName();
				putBinding = faName.resolveBinding();
			}
			
			IBinding closeBinding = null;
			String closeName = null;
			if ((exp2Type == ASTNode.QUALIFIED_NAME) || (exp2Type == ASTNode.SIMPLE_NAME))
			{
				closeName = (((Name)exp2).getFullyQualifiedName());
				closeBinding = ((Name)exp2).resolveBinding();
			}
			else if (exp2Type == ASTNode.FIELD_ACCESS)
			{
				SimpleName faName = ((FieldAccess)exp2).getName();
				closeName = faName.getFullyQualifiedName();
				closeBinding = faName.resolveBinding();
			}
			
			// putName is non-null only when exp1 was a name or a field access. A receiver of
			// another shape, such as getStream().putNextEntry(e), therefore never matches.
			if (ASTHelper.instanceOf(exp1.resolveTypeBinding(), ZIP_FILE) &&
				ASTHelper.instanceOf(exp2.resolveTypeBinding(), ZIP_FILE) &&
				(putName != null) && putName.equals(closeName))
			{			
				// Equal names can still denote different variables, such as a local shadowing a
				// field, so the resolved bindings must match too.
				if (putBinding.equals(closeBinding))
				{
					CompilationUnit cu = resource.getResourceCompUnit();
					int line1 = cu.getLineNumber(exp1.getStartPosition());  
					int line2 = cu.getLineNumber(exp2.getStartPosition());

					// This list covers the whole method body; only the line window below limits
					// which writes count.
					List<ASTNode> l = resource.getTypedNodeList(md.getBody(), ASTNode.METHOD_INVOCATION, true);
					ASTHelper.satisfy(l, MIFILTER_WRITE);
					Iterator<ASTNode> it = l.iterator();
					while (it.hasNext() && !retVal)
					{
						MethodInvocation mi = (MethodInvocation) it.next();
						Expression exp = mi.getExpression();
						if (exp != null)
						{
							int expType = exp.getNodeType();
							if ((expType == ASTNode.QUALIFIED_NAME) || (expType == ASTNode.SIMPLE_NAME))
							{
								name = (((Name)exp).getFullyQualifiedName());
								expBinding = ((Name)exp).resolveBinding();
							}
							else if (expType == ASTNode.FIELD_ACCESS)
							{
								SimpleName faName = (((FieldAccess)exp).getName());
								name = faName.getFullyQualifiedName();
								expBinding = faName.resolveBinding();
							}
							
							lineNum = cu.getLineNumber(exp.getStartPosition());  

							if (ASTHelper.instanceOf(exp.resolveTypeBinding(), ZIP_FILE) &&
								name.equals(putName) &&
									expBinding.equals(putBinding) &&
									(lineNum > line1) && (lineNum < line2))
							{
								retVal = true;
							}
						}
					}
					
					// retVal now tells whether the entry was written; it is empty when it was not.
					retVal = !retVal && (line1 <= line2);
				}
			}
		}
		
		return retVal;
	}
}

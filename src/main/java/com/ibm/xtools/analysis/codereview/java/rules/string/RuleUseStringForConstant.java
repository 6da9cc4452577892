package com.ibm.xtools.analysis.codereview.java.rules.string;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SuperFieldAccess;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;
import org.eclipse.jdt.core.dom.VariableDeclarationStatement;

/**
 * RuleDescription: To detect usage of StringBuffer when the string buffer is never modified.
 * 
 * Custom Rule
 */
public class RuleUseStringForConstant extends AbstractAnalysisRule
{
	// private static final String Fields
	private final static String STRINGBUFFER_CLASS = "java.lang.StringBuffer";
	/**
	 * An invocation counts as modifying its receiver when its name resolves to a StringBuffer type
	 * binding, or when it has one of these three names.
	 */
	private final static String SET_CHAR_AT = "setCharAt";
	private final static String SET_LENGTH = "setLength";
	private final static String TRIM_TO_SIZE = "trimToSize";

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rsaz.analysis.core.rule.IAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history)
	{
		// Get a CodeReviewResource from the AnalysisHistory
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId,
						"codereview.java.resource");

		// varDec collects StringBuffer fields from every type in the unit and is reported once, at
		// the end. localVarDec collects one method's locals and is reported and cleared per
		// method.
		List<ASTNode> varDec = new ArrayList<ASTNode>(0);
		List<ASTNode> localVarDec = new ArrayList<ASTNode>(0);

		// Get the list of all the type declarations
		List<ASTNode> tdlist = resource.getTypedNodeList(resource.getResourceCompUnit(),
						ASTNode.TYPE_DECLARATION);
		// For each type declaration
		for (Iterator<ASTNode> tdIt = tdlist.iterator(); tdIt.hasNext();)
		{
			TypeDeclaration td = (TypeDeclaration) tdIt.next();

			List<ASTNode> listOfFields = resource.getTypedNodeList(td, ASTNode.FIELD_DECLARATION,
							false);
			for (Iterator<ASTNode> fieldIt = listOfFields.iterator(); fieldIt.hasNext();)
			{
				FieldDeclaration fd = (FieldDeclaration) fieldIt.next();
				for (Iterator<?> fragIt = fd.fragments().iterator(); fragIt.hasNext();)
				{
					VariableDeclarationFragment vdf = (VariableDeclarationFragment) fragIt.next();

					// A fragment whose type does not resolve is never collected, so it is never
					// reported.
					ITypeBinding tb = vdf.getName().resolveTypeBinding();
					if (tb != null
									&& STRINGBUFFER_CLASS.equals(tb.getQualifiedName()))
					{
						varDec.add(vdf);
					}
				} // end for loop for fragment.
			} // end for loop for field declarations

			// First find out if the StringBuffer objects in each method is modified or not.
			List<ASTNode> mdList = resource.getTypedNodeList(td, ASTNode.METHOD_DECLARATION, false);
			// Assignments and invocations in each method remove the declarations they modify.
			// Whatever is left was never changed.
			for (Iterator<ASTNode> mdIt = mdList.iterator(); mdIt.hasNext();)
			{
				MethodDeclaration md = (MethodDeclaration) mdIt.next();

				// Get all variable declaration statements for this method
				List<ASTNode> listOfStringDeclaration = resource.getTypedNodeList(md,
								ASTNode.VARIABLE_DECLARATION_STATEMENT);

				for (Iterator<ASTNode> stringDecIt = listOfStringDeclaration.iterator(); stringDecIt.hasNext();)
				{
					VariableDeclarationStatement vds = (VariableDeclarationStatement) stringDecIt.next();
					// A local of a local class is collected through that class's own methods.
					if (ASTHelper.isInParentOfType(vds, TypeDeclaration.class.getName(), md))
						continue;

					for (Iterator<?> fragIt = vds.fragments().iterator(); fragIt.hasNext();)
					{
						VariableDeclarationFragment vdf = (VariableDeclarationFragment) fragIt.next();

						ITypeBinding tb = vdf.getName().resolveTypeBinding();
						if (tb != null
										&& STRINGBUFFER_CLASS.equals(tb.getQualifiedName()))
						{
							localVarDec.add(vdf);
						}
					} // end for loop for fragment.
				} //  end for loop for variable declarations of StringBuffer

				// Find out assignments of this method declaration
				List<ASTNode> listofAssignment = resource.getTypedNodeList(md, ASTNode.ASSIGNMENT);

				for (Iterator<ASTNode> assignIt = listofAssignment.iterator(); assignIt.hasNext();)
				{
					Assignment assign = (Assignment) assignIt.next();

					Expression lhs = ASTHelper.removeParenthesis(assign.getLeftHandSide());
					if (lhs != null)
					{
						int type = lhs.getNodeType();
						// this.x and super.x can only name fields, so only varDec is searched.
						if (type == ASTNode.SUPER_FIELD_ACCESS)
						{
							// It is a super field access and is assigned to the variable
							removeModified(varDec, assign);
						}
						else if (type == ASTNode.FIELD_ACCESS)
						{
							// It is a field access and is assigned to the variable
							removeModified(varDec, assign);
						}
						else if (type == ASTNode.SIMPLE_NAME)
						{
							// Names are matched by identifier only. A local with that name takes
							// precedence; otherwise the name is taken to be a field.
							if (containsName(localVarDec, (SimpleName) lhs))
							{
								removeModified(localVarDec, assign);
							}
							else
							{
								removeModified(varDec, assign);
							}
						}

					} // end if lhs !=null

				} // end for assignments.

				// Get all the method invocations
				List<ASTNode> listofMI = resource.getTypedNodeList(md, ASTNode.METHOD_INVOCATION);

				for (Iterator<ASTNode> miIt = listofMI.iterator(); miIt.hasNext();)
				{
					MethodInvocation mi = (MethodInvocation) miIt.next();

					SimpleName miName = mi.getName();
					String miId = miName.getIdentifier();
					// A null binding means the call is never counted as a modification, even for
					// setCharAt, setLength or trimToSize.
					ITypeBinding miBinding = miName.resolveTypeBinding();

					// If method invocation may modify the StringBuffer it is invoked on
					if (miBinding != null && (STRINGBUFFER_CLASS
									.equals(miBinding.getQualifiedName()) || SET_CHAR_AT.equals(miId) || SET_LENGTH
									.equals(miId) || TRIM_TO_SIZE.equals(miId)))
					{
						// Search all the declaration for the method invoker

						Expression e = ASTHelper.removeParenthesis(mi.getExpression());
						// A call with no explicit receiver has no variable to attribute the change
						// to and is skipped.
						if (e != null)
						{
							int eType = e.getNodeType();

							if (eType == ASTNode.SUPER_FIELD_ACCESS)
							{
								removeModified(varDec, mi);

							}
							else if (eType == ASTNode.FIELD_ACCESS)
							{
								removeModified(varDec, mi);
							}
							else if (eType == ASTNode.SIMPLE_NAME)
							{
								if (containsName(localVarDec, (SimpleName) e))
								{
									removeModified(localVarDec, mi);
								}
								else
								{
									removeModified(varDec, mi);
								}
							}

						} // end if e != null
					} // end if miBinding != null
				} // end for methodInvocation

				// The list of declarations for this method declaration is ready. Now generate the
				// results for this method
				resource.generateResultsForASTNodes(this, historyId, localVarDec);
				// Cleared so that one method's locals are neither matched nor reported again for
				// the next method.
				localVarDec.clear();
			} // end for methodDeclaration

		} // end for loop for typeDeclaration

		// The list of declarations for the whole compilationUnit is ready. Now generate the results
		// for the field declarations in the compilation unit.
		resource.generateResultsForASTNodes(this, historyId, varDec);
	}

	/**
	 * Tells if the list contains a VariableDeclarationFragment with the given name
	 * 
	 * @param list - list consists of VariableDeclarationFragments
	 * @param name
	 */
	private boolean containsName(List<ASTNode> list, SimpleName name)
	{
		// The search stops at the first fragment with a matching identifier. An empty list gives
		// false.
		boolean retValue = false;

		for (Iterator<ASTNode> it = list.iterator(); it.hasNext() && (!retValue);)
		{
			VariableDeclarationFragment vdf = (VariableDeclarationFragment) it.next();
			SimpleName varName = vdf.getName();

			if (varName.getIdentifier().equals(name.getIdentifier()))
			{
				retValue = true;
			}
		}

		return retValue;
	}

	/**
	 * Removes from the list the variable declaration modified by the given node
	 * 
	 * @param varList
	 * @param astNode (assignment or methodinvocation node)
	 */
	private void removeModified(List<ASTNode> varList, ASTNode astNode)
	{
		Assignment assign = null;
		MethodInvocation mi = null;

		// Callers pass only assignments or method invocations; any other node is cast as a
		// MethodInvocation. Each call removes at most one fragment, the first whose identifier
		// matches.
		if (astNode.getNodeType() == ASTNode.ASSIGNMENT)
		{
			assign = (Assignment) astNode;
			for (Iterator<?> it = varList.iterator(); it.hasNext();)
			{
				VariableDeclarationFragment vdf = (VariableDeclarationFragment) it.next();
				SimpleName varName = vdf.getName();
				String varId = varName.getIdentifier();

				Expression lhs = ASTHelper.removeParenthesis(assign.getLeftHandSide());
				if (lhs != null)
				{
					int lhsType = lhs.getNodeType();
					if (lhsType == ASTNode.SUPER_FIELD_ACCESS)
					{
						SuperFieldAccess sfa = (SuperFieldAccess) lhs;
						if (varId.equals(sfa.getName().getIdentifier()))
						{
							it.remove();
							return;
						}
					}
					else if (lhsType == ASTNode.FIELD_ACCESS)
					{
						FieldAccess fa = (FieldAccess) lhs;
						if (varId.equals(fa.getName().getIdentifier()))
						{
							it.remove();
							return;
						}

					}
					else if (lhsType == ASTNode.SIMPLE_NAME)
					{
						SimpleName name = (SimpleName) lhs;
						if (varId.equals(name.getIdentifier()))
						{
							it.remove();
							return;
						}
					}
				}
			}

		}
		else
		{
			mi = (MethodInvocation) astNode;
			for (Iterator<?> varIt = varList.iterator(); varIt.hasNext();)
			{
				VariableDeclarationFragment vdf = (VariableDeclarationFragment) varIt.next();
				SimpleName varName = vdf.getName();

				SimpleName miName = mi.getName();
				String miId = miName.getIdentifier();
				String varId = varName.getIdentifier();
				// The modifying-call test is repeated here, so a call that fails it removes
				// nothing, whichever list it is given.
				ITypeBinding miBinding = miName.resolveTypeBinding();

				// If method invocation may modify the StringBuffer it is invoked on
				if (miBinding != null && (STRINGBUFFER_CLASS.equals(miBinding.getQualifiedName())
								|| SET_CHAR_AT.equals(miId) || SET_LENGTH.equals(miId) || TRIM_TO_SIZE
								.equals(miId)))
				{
					// Search all the declaration for the method invoker

					Expression e = ASTHelper.removeParenthesis(mi.getExpression());
					if (e != null)
					{
						int eType = e.getNodeType();

						if (eType == ASTNode.SUPER_FIELD_ACCESS)
						{
							SuperFieldAccess sfa = (SuperFieldAccess) e;
							if (varId.equals(sfa.getName().getIdentifier()))
							{
								varIt.remove();
								break;
							} // end if sfa
						}
						else if (eType == ASTNode.FIELD_ACCESS)
						{
							FieldAccess fa = (FieldAccess) e;
							if (varId.equals(fa.getName().getIdentifier()))
							{
								varIt.remove();
								break;
							} // end if fa
						}
						else if (eType == ASTNode.SIMPLE_NAME)
						{
							SimpleName name = (SimpleName) e;
							if (varId.equals(name.getIdentifier()))
							{
								varIt.remove();
								break;
							}
						}

					}
				}
			}
		} // end else
	}
}

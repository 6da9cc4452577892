package com.ibm.xtools.analysis.codereview.java.rules.performance.speed;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.DeclaringClassRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Check for statements that have the same method invocation. Repeated
 * invocations can be replaced by a variable holding the result.
 * 
 * <pre>
 * 
 * Example:
 * 		double u = myProbA.getA() + myProbB.getA();
 * 		double v = myProbA.getB() + myProbB.getB();
 * 		
 * 		double x = myProbA.compute(u, v);
 * 		x = x + myProbA.getA() * myProbB.getA();
 * 		myResult = x
 *         
 * </pre>
 */
public class RuleStatementSameMethodInvocation extends AbstractAnalysisRule {

	private static final String ITERATOR = "java.util.Iterator";

	private static final String STRING = "java.lang.String";

	private static final String STRING_BUFFER = "java.lang.StringBuffer";

	private static final String STRING_BUILDER = "java.lang.StringBuilder";

	private static final String RANDOM = "java.util.Random";

	private static final IRuleFilter MDFILTERS = new ModifierRuleFilter(
			11, false);
	/**
	 * Static caches, one entry per method declaration, filled on demand and emptied when analyze
	 * finishes.
	 */
	private static final Map<MethodDeclaration, List<? extends ASTNode>> cachedMethodDeclerationsToAssignmanets = new HashMap<MethodDeclaration, List<? extends ASTNode>>(
			2);
	private static final Map<MethodDeclaration, List<? extends ASTNode>> cachedMethodDeclerationsToVariableDeclarationFragments = new HashMap<MethodDeclaration, List<? extends ASTNode>>(
			2);
	/**
	 * Per-node caches of text and line number. Comparisons call toString() and getLineNumber
	 * repeatedly on the same nodes.
	 */
	private Map<ASTNode, String> nodeToString = new HashMap<ASTNode, String>(
			10);
	private Map<ASTNode, Integer> nodeTolineNumber = new HashMap<ASTNode, Integer>(
			10);
	private Set<ASTNode> matchedInvocations = new HashSet<ASTNode>(10);

	private String internalToString(ASTNode node) {
		String nodeString = nodeToString.get(node);
		if (nodeString == null) {
			nodeString = node.toString();
			nodeToString.put(node, nodeString);
		}
		return nodeString;
	}

	/*
	 * Use DeclaringClassRuleFilter to restrict String, StringBuffer,
	 * StringBuilder. ReturnTypeRuleFilter to restrict iterator.
	 */
	private static final IRuleFilter[] MIFILTERS = {
			new ReturnTypeRuleFilter("void", false),
			new ReturnTypeRuleFilter(ITERATOR, false),
			new ModifierRuleFilter(19, false),
			new DeclaringClassRuleFilter(ITERATOR, false),
			new DeclaringClassRuleFilter(STRING, false),
			new DeclaringClassRuleFilter(STRING_BUFFER, false),
			new DeclaringClassRuleFilter(STRING_BUILDER, false),
			new DeclaringClassRuleFilter(RANDOM, false) };

	/*
	 * (non-Javadoc)
	 * @see
	 * com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz
	 * .analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) {
		/*****************************************
		 * 
		 * Declare variables needed
		 * 
		 ****************************************/
		Iterator<ASTNode> itd;
		Iterator<ASTNode> itm;
		Iterator<ASTNode> iti;
		Iterator<ASTNode> it3;
		TypeDeclaration td;
		List<ASTNode> list;
		List<ASTNode> listd;

		MethodDeclaration m1;
		Block m1Block;
		String historyId;
		Set<ASTNode> remainingInvocations;

		try {

			/*****************************************
			 * 
			 * Retrieve needed information
			 * 
			 ****************************************/
			historyId = history.getHistoryId();

			CodeReviewResource resource = (CodeReviewResource) getProvider()
					.getProperty(historyId, "codereview.java.resource");

			List<ASTNode> listOfTypeDeclarations = resource.getTypedNodeList(
					resource.getResourceCompUnit(),
					ASTNode.TYPE_DECLARATION);

			/*
			 * outer level loop through type declarations
			 */
			for (itd = listOfTypeDeclarations.iterator(); itd.hasNext();) {
				td = (TypeDeclaration) itd.next();

				// An interface has no method bodies to scan.
				if (td.isInterface()) {
					// if the type declaration is an interface no sense in
					// walking through them
					continue;
				}

				// TODO: NEED TO ADD HANDLING FOR ANONYMOUS
				// CLASSES AND OTHER NON-TypedDeclaration classes
				listd = resource.getTypedNodeList(td,
						ASTNode.METHOD_DECLARATION,
						false);

				// The return value is not used, so listd is taken as narrowed in place.
				ASTHelper.satisfy(listd, MDFILTERS);

				/*
				 * now go through the type declarations methods
				 */
				for (itm = listd.iterator(); itm.hasNext();) {
					m1 = (MethodDeclaration) itm.next();

					// Methods without a body, such as abstract ones, have no invocations to check.
					if ((m1Block = m1.getBody()) == null) {
						continue;
					}

					/*
					 * now go through MI's of our MD
					 */
					list = resource.getTypedNodeList(m1Block,
							ASTNode.METHOD_INVOCATION);

					// Drops invocations that return void or an Iterator, and invocations declared
					// by Iterator, String, StringBuffer, StringBuilder or Random.
					ASTHelper.satisfy(list, MIFILTERS);
					// Invocations in a local class are left to that class's own methods.
					final Block body = m1Block;
					list.removeIf(n -> ASTHelper.isInParentOfType(n, TypeDeclaration.class.getName(), body));

					// Copy kept in list order. Removing each invocation after it is handled means
					// mi is only compared with invocations after it, so each pair is tested once.
					remainingInvocations = new LinkedHashSet<ASTNode>(list);
					int count = 1;

					for (iti = list.iterator(); iti.hasNext();) {
						MethodInvocation mi = (MethodInvocation) iti.next();

						IMethodBinding mb1 = mi.resolveMethodBinding();
						IMethodBinding mb2;
						MethodInvocation mi2 = null;

						// This invocation was already recorded as the partner of an earlier one,
						// so it is reported without another scan.
						if (matchedInvocations.contains(mi)) {
							count++;
						} 
						else {
							// The guard count == 1 stops the scan at the first match, so mi2 is
							// left on the partner that the report step records.
							for (it3 = remainingInvocations.iterator(); it3.hasNext()
									&& count == 1;) {
								mi2 = (MethodInvocation) it3.next();

								if (mi2 == mi) {
									continue;
								}

								mb2 = mi2.resolveMethodBinding();

								// Either the very same binding object, or equal bindings with the
								// same declaring class and the same method name text.
								if ((mb1 != null && mb1 == mb2)
										|| ((mb1 != null && mb2 != null) && mb2
												.equals(mb1)
												&& mb2.getDeclaringClass()
														.equals(mb1
																.getDeclaringClass()) && (internalToString(mi
												.getName()).equals(internalToString(mi2.getName()))))) {
									boolean chainMatches = true;
									boolean sameInvocationChain = false;

									Expression exp1 = ASTHelper.removeParenthesis(mi
											.getExpression());
									Expression exp2 = ASTHelper.removeParenthesis(mi2
											.getExpression());

									// Walks both receiver chains in step while each link is a call
									// with the same name and the same unassigned arguments. For
									// a.x().y() against b.x().y(), this strips x() from both and
									// stops at a and b.
									while (exp1 != null
											&& exp1.getNodeType() == ASTNode.METHOD_INVOCATION
											&& exp2 != null
											&& exp2.getNodeType() == ASTNode.METHOD_INVOCATION
											&& chainMatches == true) {

										if (internalToString(((MethodInvocation) exp1)
												.getName())
												.equals(internalToString(((MethodInvocation) exp2)
														.getName()))
												&& isSameArgs(
														((MethodInvocation) exp1),
														((MethodInvocation) exp2),
														resource,
														 m1)) {
											exp1 = ASTHelper.removeParenthesis(((MethodInvocation) exp1).getExpression());
											exp2 = ASTHelper.removeParenthesis(((MethodInvocation) exp2).getExpression());
										} 
										else {
											chainMatches = false;
										}

										// Both chains ran out at the same step, so both are rooted
										// in an unqualified call.
										if (exp1 == null && exp2 == null) {
											sameInvocationChain = true;
										}
									}

									// A chain that ends the same way on both sides counts as a
									// match when the outer calls also have the same arguments.
									if (chainMatches == true && sameInvocationChain
											&& isSameArgs(mi, mi2, resource, m1)) {
										count++;
									} 
									else if (chainMatches == true
											&& isSameArgs(mi, mi2, resource, m1)) {

										// Matches a bare foo() against this.foo() or another bare
										// foo() that has the same arguments.
										if (exp1 == null
												&& (exp2 == null
												|| exp2.getNodeType() == ASTNode.THIS_EXPRESSION)) {
											/*
											 * Here we're covering the case
											 * where the class invokes another
											 * method without qualifying just a
											 * method name.
											 */
											count++;
										} 
										else if (exp2 == null
												&& exp1 != null
												&& exp1.getNodeType() == ASTNode.THIS_EXPRESSION) {
											count++;
										} 
										else if (checkType(exp1, exp2)
												&& isNotAssigned(resource, exp1,
														exp2, m1)) {
											// Adds 1 only when both receivers resolve to the same
											// variable or field. In the class example,
											// myProbA.getA() appears in the first and fourth
											// statements with myProbA never assigned, so count
											// becomes 2.
											count += compareSimilarity(
													getBinding(exp1),
													getBinding(exp2));
										}
									}
								}
							}

						}

						// The current invocation has a partner, so it is reported and count goes
						// back to 1 for the next one.
						if (count > 1) {
							resource.generateResultsForASTNode(
									this, historyId, mi);
							// The partner is remembered so that, when the outer loop reaches it,
							// the check above reports it at once without scanning again.
							matchedInvocations.add(mi2);
							count = 1;
						}
						// Done for every invocation, matched or not, so later scans skip it.
						remainingInvocations.remove(mi);
					}
				}
			}
		} finally {
			// Emptied in finally, even after an exception, so that no AST nodes are held between
			// runs.
			cachedMethodDeclerationsToAssignmanets.clear();
			cachedMethodDeclerationsToVariableDeclarationFragments.clear();
			nodeToString.clear();
			nodeTolineNumber.clear();
			matchedInvocations.clear();
		}
	}

	private boolean checkType(Expression exp1, Expression exp2) {

		boolean retValue = false;
		if (exp2 == null || exp1 == null) {
			return retValue;
		}
		ITypeBinding tb1 = exp1.resolveTypeBinding();
		ITypeBinding tb2 = exp2.resolveTypeBinding();
		// True only when both receivers have equal static types. Null receivers give false.
		if (tb1.equals(tb2)) {
			retValue = true;
		}
		return retValue;
	}

	/**
	 * Checks that both invocations have textually equal arguments that are
	 * not reassigned between the two invocations.
	 * 
	 * @param mi1
	 * @param mi2
	 * @param resource
	 * @param md
	 * @return true if the arguments are the same
	 */
	private boolean isSameArgs( MethodInvocation mi1, MethodInvocation mi2,
			CodeReviewResource resource, MethodDeclaration md) {
		
		boolean retVal = false;
		if (mi1 == null || mi2 == null) {
			return retVal;
		}
		
		List<?> args1 = mi1.arguments();
		List<?> args2 = mi2.arguments();
		ASTNode arg1;
		ASTNode arg2;
		int size = args1.size();
		
		if (size == args2.size()) {
			retVal = true;
			for (int i = 0; i < size; i++) {
				arg1 = (ASTNode) args1.get(i);
				arg2 = (ASTNode) args2.get(i);
				
				// Each argument pair must have the same node type and the same text, and must not
				// be assigned between the calls. Calls with no arguments always pass.
				if (arg1.getNodeType() == arg2.getNodeType()
						&& internalToString(arg1).equals(
								internalToString(arg2))) {
					if (!isNotAssigned(resource, arg1, arg2, md)) {
						retVal = false;
						}
				} 
				else {
					retVal = false;
				}
			}
		}	
		return retVal;
	}

	/**
	 * @param b1
	 * @param b2
	 * @return 1 if both bindings are non-null and equal, otherwise 0
	 */
	private int compareSimilarity(IBinding b1, IBinding b2) {

		int retValue = 0;
		if (b1 == null || b2 == null) {
			return retValue;
		}
		if (b1.equals(b2)) {
			retValue = 1;
		}
		return retValue;
	}

	private IBinding getBinding(Expression exp) {

		IBinding b = null;
		Expression exp2 = exp;

		if (exp2 != null) {
			int type = exp2.getNodeType();

			// Only one cast is stripped. Expressions that are not names or field accesses give
			// null, so compareSimilarity scores them 0.
			if (type == ASTNode.CAST_EXPRESSION) {
				exp2 = ((CastExpression) exp2).getExpression();
				type = exp2.getNodeType();
			}
			if (type == ASTNode.SIMPLE_NAME || type == ASTNode.QUALIFIED_NAME) {
				b = ((Name) exp2).resolveBinding();
			} else if (type == ASTNode.FIELD_ACCESS) {
				b = ((FieldAccess) exp2).getName().resolveBinding();
			}
		}
		return b;
	}

	/**
	 * The line is cached per node, because isNotAssigned asks for the same assignment lines for
	 * every pair in a method.
	 */
	private int getLineNumber(CompilationUnit cu, ASTNode astNode) {
		Integer lineNumber = nodeTolineNumber.get(astNode);
		if (lineNumber == null) {
			lineNumber = cu.getLineNumber(astNode.getStartPosition());
			nodeTolineNumber.put(astNode, lineNumber);
		}
		return lineNumber;
	}

	/**
	 * @param resource
	 * @param exp1
	 * @param exp2
	 * @param md
	 * @return false if either node is null or its root is assigned between
	 *         the two lines, otherwise true
	 */
	private boolean isNotAssigned(CodeReviewResource resource, ASTNode exp1,
			ASTNode exp2, MethodDeclaration md) {

		ASTNode temp1 = exp1;
		ASTNode temp2 = exp2;

		if (temp1 == null || temp2 == null) {
			return false;
		}

		/*
		 * First check to see if the method invocation in question is part of
		 * invocation chain. This method is only concerned with checking to see
		 * if it's assigned. As long as it is assigned, we throw back false
		 */
		CompilationUnit cu = resource.getResourceCompUnit();

		// Here we initialize our line from and line to variables that we use
		// for range testing. If the method
		// declaration is too long this will help us pick out assignments that
		// are outside of our invocation
		int lineExp = getLineNumber(cu, temp1);
		int lineExp2 = getLineNumber(cu, temp2);

		// Orders the two lines so that lineExp is never greater than lineExp2.
		if (lineExp > lineExp2) {
			int temp = lineExp;
			lineExp = lineExp2;
			lineExp2 = temp;

		}

		// Reduces each chain to its root receiver, for example a in a.b().c(), and strips one cast
		// from it.
		while (temp1 != null
				&& temp1.getNodeType() == ASTNode.METHOD_INVOCATION) {
			temp1 = ASTHelper.removeParenthesis(((MethodInvocation) temp1)
					.getExpression());

		}

		if (temp1 != null && temp1.getNodeType() == ASTNode.CAST_EXPRESSION) {
			temp1 = ((CastExpression) temp1).getExpression();
		}

		while (temp2 != null
				&& temp2.getNodeType() == ASTNode.METHOD_INVOCATION) {
			temp2 = ASTHelper.removeParenthesis(((MethodInvocation) temp2)
					.getExpression());

		}

		if (temp2 != null && temp2.getNodeType() == ASTNode.CAST_EXPRESSION) {
			temp2 = ((CastExpression) temp2).getExpression();
		}

		// An unqualified chain has no variable to track, so it is treated as not assigned.
		if (temp1 == null || temp2 == null) {
			return true;
		}

		int lineA;
		String aName;
		String name;
		Collection<? extends ASTNode> l = getAssignmentsFromMethodDecleration(
				resource, md);

		// Only the first root's text is searched for, and assignments are matched by the text of
		// their left-hand side.
		name = internalToString(temp1);

		for (Iterator<? extends ASTNode> it = l.iterator(); it.hasNext();) {
			Assignment a = (Assignment) it.next();
			aName = internalToString(a.getLeftHandSide());

			lineA = getLineNumber(cu, a);

			// With invocations on lines 10 and 14, a matching assignment on lines 10 to 13
			// disqualifies the pair, but one on line 14 does not.
			if (name.equals(aName)
					&& ((lineA > lineExp && lineA < lineExp2) || lineA == lineExp)) {
				return false;
			}
		}

		/*
		 * Now if we make it this far, check that the same name is not
		 * declared as a variable between the two invocations
		 */
		l = getVariableDeclerationFragmentFromMethodDecleration(resource, md);

		for (Iterator<? extends ASTNode> it = l.iterator(); it.hasNext();) {
			VariableDeclarationFragment vdf = (VariableDeclarationFragment) it.next();
			
			aName = internalToString(vdf.getName());

			lineA = getLineNumber(cu, vdf);

			// A redeclaration of the same name within that range also disqualifies the pair.
			if (name.equals(aName)
					&& ((lineA > lineExp && lineA < lineExp2) || lineA == lineExp)) {
				return false;
			}
		}
		return true;
	}

	private Collection<? extends ASTNode> getVariableDeclerationFragmentFromMethodDecleration(
			CodeReviewResource resource, MethodDeclaration md) {
		List<? extends ASTNode> fragments = cachedMethodDeclerationsToVariableDeclarationFragments
				.get(md);
		if (fragments == null) {
			fragments = resource.getTypedNodeList(md,
					ASTNode.VARIABLE_DECLARATION_FRAGMENT);
			cachedMethodDeclerationsToVariableDeclarationFragments
					.put(md, fragments);
		}
		return fragments;
	}

	private Collection<? extends ASTNode> getAssignmentsFromMethodDecleration(
			CodeReviewResource resource, MethodDeclaration md) {
		List<? extends ASTNode> assignments = cachedMethodDeclerationsToAssignmanets
				.get(md);
		if (assignments == null) {
			assignments = resource.getTypedNodeList(md, ASTNode.ASSIGNMENT);
			cachedMethodDeclerationsToAssignmanets.put(md, assignments);
		}
		return assignments;
	}

}

/*
 * Reports calls that pass ROUNDFILTER (method name round, parameter count 1) when their argument
 * is shown to be integral. For each top-level method declaration, analyze gathers assignments,
 * variable declaration fragments and method invocations into one list, filters the invocations
 * down to round calls, and classifies each call's argument by its node kind. Literals and calls
 * are typed directly by isIntType. Names, field accesses and float casts go through checkVar,
 * which walks the gathered list backwards from the call, following plain assignments from variable
 * to variable until it reaches an integral right side, a cast, or something it cannot trace.
 * getBinding supplies the variable identity that links one step of the walk to the next.
 */
package com.ibm.xtools.analysis.codereview.java.rules.math;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.CastExpression;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.InfixExpression;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Flags calls to a one-argument round method whose argument is an integral
 * value, either directly or through a cast to float, or through a variable
 * that was last assigned an integral value (possibly cast to float or double).
 * Defect found in method invocation.
 */
public class RuleAvoidIntCastToFloatRound extends AbstractAnalysisRule {
	private static final String ROUND = "round";
	private static final String DOUBLE = "double";
	private static final String FLOAT = "float";
	/**
	 * Qualified names of the primitive integral types as a type binding reports them; a boxed type
	 * such as java.lang.Integer has a different qualified name and is not counted.
	 */
	private static final String[] INTTYPES = {"int", "char", "long", "short", "byte"};
	
	/**
	 * Node kinds gathered into the per-method list that checkVar searches; invocations are
	 * included so that each round call has a position in that list to start the backward walk
	 * from.
	 */
	@SuppressWarnings("unchecked")
	private static final int[] TYPES = {ASTNode.ASSIGNMENT, 
		ASTNode.VARIABLE_DECLARATION_FRAGMENT,  
		ASTNode.METHOD_INVOCATION
		};
	
	@SuppressWarnings("unchecked")
	private static final IRuleFilter[] ROUNDFILTER = {new MethodNameRuleFilter(ROUND, true),
		new ParameterCountRuleFilter(1, true)};

	
	/**
	 * @see com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 * @param history The history to analyze
	 */
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource");
		@SuppressWarnings("unchecked")
		List mdList = resource.getTypedNodeList(resource.getResourceCompUnit(),
				ASTNode.METHOD_DECLARATION);
		
		Iterator it = mdList.iterator();
		while (it.hasNext()){
			MethodDeclaration md = (MethodDeclaration)it.next();
			// A method of a local or anonymous class is already covered by the enclosing method's
			// deep search.
			if (ASTHelper.isInParentOfType(md, MethodDeclaration.class.getName(), resource.getResourceCompUnit()))
				continue;
			
			List allList = resource.getTypedNodeList(md, TYPES);
			// Gathered as a separate list so that satisfy narrows only this one, while allList
			// keeps every assignment, fragment and invocation.
			List roundList = resource.getTypedNodeList(md, ASTNode.METHOD_INVOCATION);
			ASTHelper.satisfy(roundList, ROUNDFILTER);
			
			Iterator it2 = roundList.iterator();
			while (it2.hasNext()){
				MethodInvocation mi = (MethodInvocation)it2.next();
				boolean isInt = false;
				// Parentheses are stripped first, so round(((float) i)) is classified like
				// round((float) i).
				ASTNode arg = ASTHelper.removeParenthesis((Expression)mi.arguments().get(0));
				int argType = arg.getNodeType();
				// The call's position in allList; checkVar starts its backward walk from here.
				int miIndex = allList.indexOf(mi);
				// Only a cast to float counts here, and its operand must be integral or traced to
				// an integral value: round((float) i) with int i is reported, round((double) i) is
				// not, and round((float)(a + b)) with int a and b is reported because isIntType
				// types the infix sum.
				if (argType == ASTNode.CAST_EXPRESSION){
					ASTNode exp = ASTHelper.removeParenthesis(((CastExpression)arg).getExpression());
					ITypeBinding castBind = ((CastExpression)arg).getType().resolveBinding();
					// An unresolved cast type leaves isInt false.
					if (castBind != null)
						isInt = FLOAT.equals(castBind.getQualifiedName()) && checkVar(exp, miIndex, allList);
				} else if (argType == ASTNode.NUMBER_LITERAL || argType == ASTNode.METHOD_INVOCATION){
					// A literal or call is typed from its own binding: round(5) is reported, while
					// round(5.0) and round(Math.sqrt(x)) are not.
					isInt = isIntType(arg);
				} else if (argType == ASTNode.SIMPLE_NAME || argType == ASTNode.QUALIFIED_NAME || argType == ASTNode.FIELD_ACCESS){
					// A variable or field is reported if it is declared integral or checkVar
					// traces it back to an integral value.
					isInt = checkVar(arg, miIndex, allList);
				}
				
				if (isInt){
					resource.generateResultsForASTNode(this, historyId, mi);
				}
			}	
		}
	}
	
	/**
	 * Returns true when arg is itself integral, or when walking back from miIndex finds, as the
	 * latest plain assignment or initializer of the variable, an integral right side or a float or
	 * double cast of an integral value. A right side that is another name moves the search onto
	 * that name: with int i; double e = i; double d = e; round(d), the walk sees d = e, switches
	 * to e, then finds e = i and returns true. A parameter or a variable with no earlier
	 * assignment in the list gives false.
	 */
	private boolean checkVar(ASTNode arg, int miIndex, List allList){
		boolean retValue = false;
		if (isIntType(arg)){
			retValue = true;
		} else {
			IBinding argBinding = getBinding(arg);
			boolean cont = true;
			// walk backwards from the invocation, following the chain of assignments to the variable
			for (ListIterator it = allList.listIterator(miIndex); it.hasPrevious() && ! retValue && cont;){
				// previous() starts with the node just before the invocation, so later assignments
				// are never seen. The loop ends at the first hit, at a cast, at a right side that
				// cannot be traced, or at the start of the method.
				ASTNode previous = (ASTNode)it.previous();
				Expression exp = null;
				ASTNode rhs = null;
				int type = previous.getNodeType();
				if (type == ASTNode.ASSIGNMENT){
					Assignment assignment = (Assignment)previous;
					// Compound assignments such as += leave exp null and are passed over without
					// ending the walk.
					if (assignment.getOperator().equals(Assignment.Operator.ASSIGN)){
						exp = assignment.getLeftHandSide();
						rhs = ASTHelper.removeParenthesis(assignment.getRightHandSide());
					}
				} else if (type == ASTNode.VARIABLE_DECLARATION_FRAGMENT){
					exp = ((VariableDeclarationFragment)previous).getName();
					// A declaration without an initializer yields a null rhs, so it is passed
					// over.
					rhs = ASTHelper.removeParenthesis(((VariableDeclarationFragment)previous).getInitializer());
				}
				
				if (exp != null && rhs != null){
					IBinding expBinding = getBinding(exp);
					int rhsType = rhs.getNodeType();
					// Assignments to other variables are skipped; with an unresolved argBinding
					// nothing matches and the walk runs to the start of the list.
					if (argBinding != null && expBinding != null && argBinding.equals(expBinding)){
						if (isIntType(rhs)){
							retValue = true;
						} else if (rhsType == ASTNode.CAST_EXPRESSION){
							ITypeBinding castBind = ((CastExpression)rhs).getType().resolveBinding();
							if (castBind != null){
								retValue = ( FLOAT.equals(castBind.getQualifiedName()) || 
									DOUBLE.equals(castBind.getQualifiedName()) ) &&
									isIntType(ASTHelper.removeParenthesis(((CastExpression)rhs).getExpression()));
							}
							// Any cast ends the walk whether or not it matched, so no earlier
							// assignment is consulted once a cast is found.
							cont = false;
						} else if (rhsType == ASTNode.SIMPLE_NAME || rhsType == ASTNode.QUALIFIED_NAME || rhsType == ASTNode.FIELD_ACCESS){
							// From here on the walk looks for assignments to the right-side
							// variable; this branch is reached only when that variable is not
							// itself integral, since isIntType above would already have answered.
							argBinding = getBinding(rhs);
						} else{
							// Any other right side that is not integral ends the walk with false,
							// for example d = 2.5 or d = Math.sqrt(x).
							cont = false;
						}
					} 
				}
			}
		}
		return retValue;
	}
	
	/**
	 * Resolves the static type of a call, infix expression, name, field access or literal and
	 * compares its qualified name with INTTYPES; any other node kind, a null node or an unresolved
	 * binding gives false. For an infix expression the type is the result type, so a + b with int
	 * operands counts while a + 1.0 does not.
	 */
	private boolean isIntType(ASTNode node){
		boolean retValue = false;
		String type = null;
		if (node != null){
			int nodeType = node.getNodeType();
			if (nodeType == ASTNode.METHOD_INVOCATION){
				ITypeBinding binding = ((MethodInvocation)node).resolveTypeBinding();
				if (binding != null){ 
					type = binding.getQualifiedName();
				}
			} else if (nodeType == ASTNode.INFIX_EXPRESSION){
				ITypeBinding binding = ((InfixExpression)node).resolveTypeBinding();
				if (binding != null){ 
					type = binding.getQualifiedName();
				}
			} else if (nodeType == ASTNode.SIMPLE_NAME || nodeType == ASTNode.QUALIFIED_NAME){
				ITypeBinding binding = ((Name)node).resolveTypeBinding();
				if (binding != null){ 
					type = binding.getQualifiedName();
				}
			} else if (nodeType == ASTNode.FIELD_ACCESS){
				ITypeBinding binding = ((FieldAccess)node).resolveTypeBinding();
				if (binding != null){ 
					type = binding.getQualifiedName();
				}
			} else if (nodeType == ASTNode.NUMBER_LITERAL){
				ITypeBinding binding = ((NumberLiteral)node).resolveTypeBinding();
				if (binding != null){ 
					type = binding.getQualifiedName();
				}
			}
		}
		if (type != null){
			int index = 0;
			while(index < INTTYPES.length && ! retValue){
				retValue = type.equals(INTTYPES[index]);
				index++;
			}
		}
		
		return retValue;
	}
	
	
	/**
	 * Returns the variable binding behind a simple or qualified name, or behind the field name of
	 * a field access, so x and this.x resolve to the same field binding; other node kinds and null
	 * give null.
	 */
	private IBinding getBinding(ASTNode exp){
		IBinding binding = null;
		if (exp != null){
			int expType = exp.getNodeType();
			if (expType == ASTNode.SIMPLE_NAME || expType == ASTNode.QUALIFIED_NAME){
				binding = ((Name)exp).resolveBinding();
			} else if (expType == ASTNode.FIELD_ACCESS){
				binding = ((FieldAccess)exp).getName().resolveBinding();
			}
		}
		return binding;
	}
}

/*
 * Flags a one-argument call named ceil whose argument is integral, whether directly, through a
 * cast to double, or through variables last set from integral values, since ceil then returns its
 * argument unchanged. For each method not nested in another method, analyze gathers assignments,
 * declaration fragments and method invocations into one list. It removes every invocation that is
 * not such a ceil call as it goes. checkVar scans that list backwards from the ceil call's
 * position, following the variable through earlier assignments, while isIntType and getBinding
 * supply the type and identity checks.
 */
package com.ibm.xtools.analysis.codereview.java.rules.math;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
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
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.NumberLiteral;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleAvoidIntCastToDoubleCeil extends AbstractAnalysisRule
{
	private static final String CEIL = "ceil"; //$NON-NLS-1$
	private static final String DOUBLE = "double"; //$NON-NLS-1$
	private static final String[] INTTYPES = {"int", "char", "long", "short", "byte"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	/**
	 * The three node kinds gathered for each method; assignments and fragments serve only as
	 * history for the backward scan in checkVar.
	 */
	private static final int[] TYPES = {ASTNode.ASSIGNMENT, ASTNode.VARIABLE_DECLARATION_FRAGMENT, ASTNode.METHOD_INVOCATION};
	
	public RuleAvoidIntCastToDoubleCeil()
	{
		
	}
	
	public void analyze(AnalysisHistory history)
	{
    	final String historyId = history.getHistoryId();
    	CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource");
    	
    	List<ASTNode> mdList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
		for (Iterator<ASTNode> it = mdList.iterator(); it.hasNext();){	
			MethodDeclaration md = (MethodDeclaration) it.next();	
			// A method of a local or anonymous class is already covered by the enclosing method's
			// deep search.
			if (ASTHelper.isInParentOfType(md, MethodDeclaration.class.getName(), resource.getResourceCompUnit()))
				continue;
		
			List<ASTNode> allList =	resource.getTypedNodeList(md, TYPES);    		
    		for (Iterator<ASTNode> it2 = allList.iterator(); it2.hasNext();){
	    		ASTNode node = it2.next();
	    		if (node.getNodeType() == ASTNode.METHOD_INVOCATION){
	    			MethodInvocation mi = (MethodInvocation)node;
		    		List<?> args = mi.arguments();
		    		
		    		// Only the simple method name is compared, so any method called ceil with one
		    		// argument qualifies, whatever its receiver.
		    		if (CEIL.equals(mi.getName().getFullyQualifiedName()) && args.size() == 1){
		    			boolean isInt = false;
		    			Object first = args.get(0);
		    			if (first != null && first instanceof ASTNode){
		    				ASTNode arg = ASTHelper.removeParenthesis((Expression)first);
		    				int argType = arg.getNodeType();
		    				// Taken after earlier non-ceil calls have been removed from allList,
		    				// so it indexes the same list that checkVar scans.
		    				int miIndex = allList.indexOf(mi);
		    				// check types of args.
		    				if (argType == ASTNode.CAST_EXPRESSION){
		    					// Example: `Math.ceil((double) n)` with an int n has a cast type
		    					// of double, and checkVar finds n integral, so the call is
		    					// reported. A cast to any other type gives false.
		    					ASTNode exp = ASTHelper.removeParenthesis(((CastExpression)arg).getExpression());
		    					ITypeBinding castBind = ((CastExpression)arg).getType().resolveBinding();
		    					if (castBind != null){
		    						isInt = (DOUBLE.equals(castBind.getQualifiedName()) && checkVar(exp, miIndex, allList));
		    					} 		    					
		    				}
		    				else if (argType == ASTNode.NUMBER_LITERAL || argType == ASTNode.METHOD_INVOCATION){
		    					// A literal or a call is judged only by its own type and is not
		    					// traced back.
		    					isInt = isIntType(arg);
		    				}	    				
		    				else if (argType == ASTNode.SIMPLE_NAME || argType == ASTNode.QUALIFIED_NAME || argType == ASTNode.FIELD_ACCESS){
		    					// A name or field that is not itself integral is traced back
		    					// through earlier writes by checkVar.
		    					isInt = checkVar(arg, miIndex, allList);
		    				}		    				

		    			}
		    			if (isInt) {
		    				resource.generateResultsForASTNode(this, historyId, mi);
		    			}
		    		}
		    		else {
		    			// Removing every other invocation leaves only assignments, fragments and
		    			// qualifying ceil calls in the list, so indexOf and the backward scans see
		    			// only those.
		    			it2.remove();
		    		}
	    		}
    		}
		}
	}
	
	/**
	 * Returns true if arg is itself integral. Otherwise it walks backwards from miIndex, where the
	 * first previous() yields the entry just before the ceil call, looking for the nearest
	 * assignment or initializer of arg's binding. List position is treated as write order; control
	 * flow is not considered.
	 */
	private boolean checkVar(ASTNode arg, int miIndex, List<ASTNode> allList){
		boolean retValue = false;
		if (isIntType(arg)){
			retValue = true;
		}
		else {
			IBinding argBinding = getBinding(arg);
			boolean cont = true;
			ListIterator<ASTNode> it = allList.listIterator(miIndex);
			while (it.hasPrevious() && !retValue && cont){	
				ASTNode previous = it.previous();
				IBinding expBinding = null;
				Expression exp = null;
				ASTNode rhs = null;
				int type = previous.getNodeType();
				if (type == ASTNode.ASSIGNMENT){
					exp = ((Assignment) previous).getLeftHandSide();
					rhs = ASTHelper.removeParenthesis(((Assignment) previous).getRightHandSide());
				}
				else if (type == ASTNode.VARIABLE_DECLARATION_FRAGMENT){
					exp = ((VariableDeclarationFragment) previous).getName();
					rhs = ASTHelper.removeParenthesis(((VariableDeclarationFragment) previous).getInitializer());
				}	
						
				if (exp != null && rhs != null){
					expBinding = getBinding(exp);
					int rhsType = rhs.getNodeType();
					// On a match the right side decides. An integral value gives true. A cast ends
					// the scan, with true only for a double cast of an integral value. A plain
					// name or field switches tracking to that variable and the scan goes on.
					// Anything else ends the scan with false.
					if (argBinding != null && expBinding != null && argBinding.equals(expBinding)){
						if (isIntType(rhs)){
							retValue = true;
						}
						else if (rhsType == ASTNode.CAST_EXPRESSION) {
							ITypeBinding castBind = ((CastExpression)rhs).getType().resolveBinding();
		    					if (castBind != null){
		    						retValue = (DOUBLE.equals(castBind.getQualifiedName()) && isIntType(ASTHelper.removeParenthesis(((CastExpression) rhs).getExpression())));
		    					} 	
		    					// A cast that fails this test ends the scan; earlier assignments no
		    					// longer hold.
		    					cont = false;
						}				
						else if (rhsType == ASTNode.SIMPLE_NAME || rhsType == ASTNode.QUALIFIED_NAME || rhsType == ASTNode.FIELD_ACCESS){
							// Example: for `int n = 4; double a = n; double b = a; Math.ceil(b)`,
							// b's initializer switches tracking to a, and a's initializer n is an
							// int, so the result is true.
							argBinding = getBinding(rhs);
						}
						else {
							cont = false;
						} 										
					}
				}
			}
		}
		return retValue;
	}

	
	/**
	 * Only method calls, names, field accesses and number literals get a type, and other nodes
	 * give false. The binding's qualified name must equal one of INTTYPES, so a boxed Integer does
	 * not count.
	 */
	private boolean isIntType(ASTNode node){
		boolean retValue = false; 
		String type = null;
		ITypeBinding binding = null;
		if (node != null){
			int nodeType = node.getNodeType();
			if (nodeType == ASTNode.METHOD_INVOCATION){
				binding = ((MethodInvocation)node).resolveTypeBinding();
			}
			else if ((nodeType == ASTNode.SIMPLE_NAME) || (nodeType == ASTNode.QUALIFIED_NAME)){
				binding = ((Name)node).resolveTypeBinding();
			}
			else if (nodeType == ASTNode.FIELD_ACCESS){
				binding = ((FieldAccess)node).resolveTypeBinding();
			}
			else if (nodeType == ASTNode.NUMBER_LITERAL){
				binding = ((NumberLiteral)node).resolveTypeBinding();	
			}
			if (binding != null){
				type = binding.getQualifiedName();
			}
		}
		if (type != null){
			for (int i = 0; (i < INTTYPES.length) && !retValue; i++){
				retValue = type.equals(INTTYPES[i]);
			}
		}
		return retValue;
	}
	
	/**
	 * Gives the variable binding for names, and for field accesses through their name, so `x` and
	 * `this.x` compare equal in checkVar; other nodes give null and never match.
	 */
	private IBinding getBinding(ASTNode exp){
		IBinding b = null;
		if (exp != null){
			int exprType = exp.getNodeType();	
			if (exprType == ASTNode.SIMPLE_NAME || exprType == ASTNode.QUALIFIED_NAME){
				b = ((Name)exp).resolveBinding();
			}
			else if (exprType == ASTNode.FIELD_ACCESS){
				b = ((FieldAccess)exp).getName().resolveBinding();
			}
		}
		return b;
	}
	
}

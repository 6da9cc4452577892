/*
 * Reports a for-loop initializer that sets a variable already set by the initializer of an
 * enclosing for loop in the same method. For each method not nested in another method, analyze
 * passes its for statements through FORFILTER and handles them one at a time. For each loop it
 * records in expMap the variables its initializers set and in parentMap its nearest enclosing for
 * statement, then calls checkReused. checkReused climbs parentMap and compares resolved bindings
 * against the expMap entries, so both maps are state shared across the whole compilation unit.
 */
package com.ibm.xtools.analysis.codereview.java.rules.loops;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ForInitializerCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.ForStatement;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.VariableDeclarationExpression;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleLoopsControlNested extends AbstractAnalysisRule
{
	private static final IRuleFilter FORFILTER = new ForInitializerCountRuleFilter(0, false);
	
	public RuleLoopsControlNested()
	{
		
	}

	public void analyze(AnalysisHistory history)
	{
		final String historyID = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyID, "codereview.java.resource");			
						
		// Keyed by ForStatement for the whole compilation unit; when an enclosing loop has no
		// entry here, checkReused treats it as having no initializer targets or no further
		// enclosing loop.
		HashMap<ForStatement, List<Expression>> expMap = new HashMap<ForStatement, List<Expression>>(0);
		HashMap<ForStatement, ASTNode> parentMap = new HashMap<ForStatement, ASTNode>(0);
				
		List<ASTNode>  mdList = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);
		for (Iterator<ASTNode> mdIt = mdList.iterator(); mdIt.hasNext();){
			MethodDeclaration md = (MethodDeclaration) mdIt.next();
			// A method of a local or anonymous class is already covered by the enclosing method's
			// deep search.
			if (ASTHelper.isInParentOfType(md, MethodDeclaration.class.getName(), resource.getResourceCompUnit()))
				continue;
			List<ASTNode> forList = resource.getTypedNodeList(md, ASTNode.FOR_STATEMENT);
			ASTHelper.satisfy(forList, FORFILTER);
			
			for (Iterator it = forList.iterator(); it.hasNext();)
			{
				ForStatement fs = (ForStatement) it.next();
				// Both maps must be updated before checkReused, which reads this loop's own
				// entries; enclosing loops are consulted only if they were added earlier from
				// forList.
				addToExpMap(fs, md, expMap);
				addToParentMap(fs, md, parentMap);
				checkReused(fs, resource, historyID, expMap, parentMap);
			}			
		}
	}
	
	private void addToExpMap(ForStatement fs, MethodDeclaration md, HashMap<ForStatement, List<Expression>> expMap)
	{
		//Build the map - key is fs, value is the list of variables set by its initializers.
		List<Expression> init = new ArrayList<Expression>(0);
		List initializers = fs.initializers();
		if (initializers.size() > 0){
			for (Iterator it = initializers.iterator(); it.hasNext();)
			{
				ASTNode node = (ASTNode) it.next();
				int nodeType = node.getNodeType();
				// For `int i = 0, j = 0` each fragment's name is added; for `i = 0, j = n` the
				// assignment targets i and j are added. Other initializer kinds, such as method
				// calls, add nothing.
				if (nodeType == ASTNode.VARIABLE_DECLARATION_EXPRESSION){
					VariableDeclarationExpression decExp = (VariableDeclarationExpression) node;
					for (Iterator fragmentIt = decExp.fragments().iterator(); fragmentIt.hasNext();){
						VariableDeclarationFragment fragment = (VariableDeclarationFragment) fragmentIt.next();
						init.add(fragment.getName());									
					}
				}
				else if (nodeType == ASTNode.ASSIGNMENT){
					init.add(((Assignment)node).getLeftHandSide());
				}	
			}					
			// Only loops with at least one initializer get an entry, so expMap.get returns null
			// for the rest.
			expMap.put(fs, init);
		}
	}
	
	/**
	 * Walks up from the loop's parent until it reaches the nearest ForStatement, which becomes the
	 * value, or the method itself, in which case no entry is made. Any other kind of node is
	 * passed through, so a for inside a while inside a for still maps to the outer for.
	 */
	private void addToParentMap(ForStatement fs, MethodDeclaration md, HashMap<ForStatement, ASTNode> parentMap)
	{
		ASTNode parent = fs.getParent();
		boolean cont = true;
		while (cont){
			if (parent != null){
				if (parent.getNodeType() == ASTNode.FOR_STATEMENT){
					parentMap.put(fs, parent);
					cont = false;
				}
				else {
					if (md.equals(parent)){
						cont = false;
					}
					else {
						parent = parent.getParent();
					}
				}
			}
		}			
	}
	
	/**
	 * Climbs from fs through successive enclosing for loops. At each level every initializer
	 * target of fs is compared by binding with each target of that enclosing loop. A match reports
	 * the target once for that level and lowers count. The climb ends when count reaches zero or
	 * no further enclosing loop is recorded.
	 */
	private void checkReused(ForStatement fs, CodeReviewResource resource, String historyID, HashMap<ForStatement, List<Expression>> expMap, HashMap<ForStatement, ASTNode> parentMap)
	{
		boolean cont = true;
		List<Expression> inits = expMap.get(fs);
		int count = inits.size();
		ASTNode parent = parentMap.get(fs);
		while (cont){
			if (parent != null){
				List<Expression> parentInit = expMap.get(parent);
				for (Iterator<Expression> it = inits.iterator(); it.hasNext() && cont;)
				{
					Expression node = it.next();
					if (parentInit != null){	
						boolean tempCont = true;
						for (Iterator<Expression> it2 = parentInit.iterator();it2.hasNext() && tempCont;){	
							Expression exp = it2.next();
							
							// Targets whose binding cannot be resolved get null from getBinding
							// and never match.
							IBinding binding2 = getBinding(exp);
							if (binding2 != null){
								// Example: outer `for (i = 0; ...)` and inner `for (this.i = 1;
								// ...)`, where i is a field. Both resolve to the field's binding,
								// so the inner `this.i` is reported and count drops from 1 to 0,
								// ending the climb.
								if (binding2.equals(getBinding(node))){
									resource.generateResultsForASTNode(this, historyID, node);
									tempCont = false;
									count--;
								}
							}
						}		
					}
				}
				if (count == 0){
					cont = false;
				}				
				parent = parentMap.get(parent);
			}
			else {
				cont = false;
			}
		}					
	}
	
	/**
	 * Resolves names directly and field accesses through their name, so `x` and `this.x` yield the
	 * same field binding; any other expression, such as an array access, yields null.
	 */
	private IBinding getBinding(Expression exp)
	{
		IBinding b = null;
		if (exp != null){
			int type = exp.getNodeType();	
			if (type == ASTNode.SIMPLE_NAME || type == ASTNode.QUALIFIED_NAME){
				b = ((Name)exp).resolveBinding();
			}
			else if (type == ASTNode.FIELD_ACCESS){
				b = ((FieldAccess)exp).getName().resolveBinding();
			}
		}
		return b;
	}
}

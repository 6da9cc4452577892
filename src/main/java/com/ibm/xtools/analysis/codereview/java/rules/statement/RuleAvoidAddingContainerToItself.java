package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.ThisExpression;

/**
 * The &quot;RuleAvoidAddingContainerToItself&quot; checks for instances when a Map/Collection
 * has itself passed in as a parameter to an add/put/addAll/putAll method call.  This
 * causes infinite loops when computing a hashcode since the hash will try to consume
 * itself... further issues will be found if the List is printed to the console.
 * 
 */
public class RuleAvoidAddingContainerToItself extends AbstractAnalysisRule {

	//String constants for method names
	private static final String PUT = "put"; //$NON-NLS-1$
	private static final String ADD = "add"; //$NON-NLS-1$
	private static final String PUTALL = "putAll"; //$NON-NLS-1$
	private static final String ADDALL = "addAll"; //$NON-NLS-1$

	//Names of methods to look for
	private static final String[] MINAMES = { PUT, ADD, PUTALL, ADDALL };

	//Filter for MethodInvocations
	private static final IRuleFilter MIFILTER = new MethodNameRuleFilter( MINAMES, true );
	
	/**
	 * Reports any argument of put, add, putAll or addAll that resolves to the same binding as the
	 * receiver, reached through the same object. Examples are list.add(list), this.map.putAll(map)
	 * and map.put(k, (map)); map.putAll(other.map) is not reported.
	 */
	public void analyze( AnalysisHistory history )
	{
		String historyID = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty( historyID, "codereview.java.resource" ); //$NON-NLS-1$
	
		//Use Resource to get typed ASTNodes
		List<ASTNode> miList = resource.getTypedNodeList( resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION );

		//filter out ones that aren't interested in
		ASTHelper.satisfy( miList, MIFILTER );

		for( Iterator<ASTNode> it = miList.iterator(); it.hasNext(); )
		{
			MethodInvocation mi = (MethodInvocation )it.next();

			//remove any parentheses around expression since we don't care...
			ASTNode exp = ASTHelper.removeParenthesis( mi.getExpression() );

			//check if there is an expression
			if( exp != null )
			{
				List<?> argsList = mi.arguments();

				//now iterate through arguments for similarity
				for( Iterator<?> argIt = argsList.iterator(); argIt.hasNext(); )
				{
					//remove any parentheses around argument since we don't care...
					ASTNode arg = ASTHelper.removeParenthesis( (Expression)argIt.next() );

					// Every argument is compared, so map.put(map, v) and map.put(k, map) are both
					// caught. The result marks the argument, not the call.
					if( findSimilar( exp, arg ))
					{
						//we have a problem, generate results
						resource.generateResultsForASTNode( this, historyID, arg );
					}
				}
			}
		}
	}
	/**
	 * This method compares if the two passed in ASTNodes are similar
	 * @param exp1 - SimpleName, QualifiedName, or FieldAccess
	 * @param exp2 - SimpleName, QualifiedName, or FieldAccess
	 * @return - true if they are similar, false otherwise
	 */
	private boolean findSimilar( ASTNode exp1, ASTNode exp2 )
	{
		// Only simple names, qualified names and field accesses give a binding. Any other node,
		// such as a method call or this, leaves its binding null, so getList().add(getList())
		// returns false.
		boolean retValue = false;
		IBinding b1 = null;
		IBinding b2 = null;

		//make sure we have values to compare
		if( exp2 != null && exp1 != null )
		{	
			int exp1Type = exp1.getNodeType();
			int exp2Type = exp2.getNodeType();

			//see if we can pull out a binding from each expression
			if((exp1Type == ASTNode.SIMPLE_NAME) || (exp1Type == ASTNode.QUALIFIED_NAME) )
			{
				b1 = ((Name)exp1).resolveBinding();
			}
			else if(exp1Type == ASTNode.FIELD_ACCESS)
			{
				// Bindings stand for declarations, not objects, so the objects the field is
				// reached through (see receiver) are compared below as well.
				b1 = ((FieldAccess)exp1).getName().resolveBinding();
			}

			if((exp2Type == ASTNode.SIMPLE_NAME) || (exp2Type == ASTNode.QUALIFIED_NAME) )
			{
				b2 = ((Name)exp2).resolveBinding();
			}
			else if( exp2Type == ASTNode.FIELD_ACCESS )
			{
				b2 = ((FieldAccess)exp2).getName().resolveBinding();
			}

			//now check if we binding weren't null and they are equivalent
			if( b1 != null && b2 != null )
			{
				// An unresolved name yields a null binding and never matches. tags and this.tags
				// are the same container, tags and other.tags are not.
				ASTNode q1 = receiver( exp1 );
				ASTNode q2 = receiver( exp2 );
				if( b1.equals( b2 ) && (q1 == null ? q2 == null : findSimilar( q1, q2 )))
				{
					//bindings are the same
					retValue = true;
				}
			}
		}

		//return value
		return retValue;
	}

	/**
	 * The object the field of a qualified name or field access is reached through: null for the
	 * current object (a simple name, or this) and for a type, whose static field belongs to no object.
	 */
	private ASTNode receiver( ASTNode exp )
	{
		ASTNode q = exp instanceof QualifiedName ? ((QualifiedName)exp).getQualifier()
			: exp instanceof FieldAccess ? ((FieldAccess)exp).getExpression() : null;
		if( q == null || q instanceof ThisExpression || (q instanceof Name && ((Name)q).resolveBinding() instanceof ITypeBinding) )
		{
			return null;
		}
		return ASTHelper.removeParenthesis( (Expression)q );
	}
}

package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.MethodNameRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;

/**
 * The &quot;RuleAvoidCallingSetsizeInComponnetresized&quot; checks for instances of <br> 
 * setSize() call inside componentResized method. If SetSize of the <br> 
 * component is set in the componentResized method, when the resized event is fired, <br> 
 * setSize causes the resized event to be fired again(because size of the component <br> 
 * has been changed), as a result componentResized method is called again. This results <br> 
 * in a recursive loop of resized events.
 * 
 */
public class RuleAvoidCallingSetsizeInComponnetresized extends AbstractAnalysisRule {
	
	//Constants for method name and the filter for filtering method declaration and
	//method invocations
	private static final String COMPONENTRESIZED = "componentResized"; //$NON-NLS-1$
	private static final String SETSIZE = "setSize"; //$NON-NLS-1$
	/**
	 * A true flag keeps only matching nodes, unlike the false filters in sibling rules that drop
	 * them.
	 */
	private static final IRuleFilter MDFILTER = new MethodNameRuleFilter( COMPONENTRESIZED, true );
	private static final IRuleFilter MIFILTER = new MethodNameRuleFilter( SETSIZE, true );
	
	/**
	 * Any method named componentResized is checked, whatever its class or parameters. Within it,
	 * every call named setSize is reported, and the receiver is not examined.
	 */
	public void analyze( AnalysisHistory history ) {

		//Retrieve CodeReviewResource
		String historyId = history.getHistoryId();
		CodeReviewResource resource = ( (CodeReviewResource) getProvider().getProperty(
				historyId, "codereview.java.resource" ) ); //$NON-NLS-1$

		//get a list of ASTNodes and place them into a list. 
		List<ASTNode> listOfMethodDeclarations = resource.getTypedNodeList(resource
				.getResourceCompUnit(), ASTNode.METHOD_DECLARATION);

		//Filter out MethodDeclarations that are deemed as 'not-valid' 
		ASTHelper.satisfy(listOfMethodDeclarations, MDFILTER );

		// Each matching declaration is searched on its own, so several componentResized methods in
		// one unit are all covered.
		// A call in a componentResized nested inside another is found by both searches.
		Set<ASTNode> reported = new HashSet<ASTNode>();
		Iterator<ASTNode> it = listOfMethodDeclarations.iterator(); 
		while (it.hasNext()) {
			MethodDeclaration md = (MethodDeclaration) it.next();

			//get a list of ASTNodes and place them into a list. 
			List<ASTNode> listOfMethodInvocations = resource.getTypedNodeList( md, ASTNode.METHOD_INVOCATION);

			//Filter out invalid setSize method calls
			ASTHelper.satisfy( listOfMethodInvocations, MIFILTER );
			listOfMethodInvocations.removeIf( mi -> !reported.add( mi ) );
			
			// generate a problem for the invalid setSize calls
			resource.generateResultsForASTNodes(this, historyId,	listOfMethodInvocations );
		}		
	}
}

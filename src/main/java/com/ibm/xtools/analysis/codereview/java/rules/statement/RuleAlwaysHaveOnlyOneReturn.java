package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * The &quot;RuleAlwaysHaveOnlyOneReturn&quot; checks for methods that are able to return in 
 * more places than one.i.e. method has more than one return statement
 * 
 */
public class RuleAlwaysHaveOnlyOneReturn extends AbstractAnalysisRule {
	//Filter out any method declarations that are:
	//1.) constructors.
	//2.) void (ie. they only have returns that exit the method).
	//3.) matching modifier filter 11
	private static final IRuleFilter[] MDFILTERS = { new ConstructorRuleFilter(false),
													 new ModifierRuleFilter( 11, false ),
													 new ReturnTypeRuleFilter( "void", false )}; //$NON-NLS-1$
	
	/**
	 * Skips interfaces. Reports at most one method per class: the first remaining method whose
	 * body does not hold exactly one return statement. The result is attached to the method name
	 * rather than the whole declaration.
	 */
	public void analyze( AnalysisHistory history ) {
		
		//Get AnalysisProvider and retrieve CodeReviewResource
		String historyId = history.getHistoryId(); 
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty( historyId, "codereview.java.resource" ); //$NON-NLS-1$
		
		//get a list of TypeDeclarations and place them into a list.
		List<ASTNode> listOfTypeDeclarations = resource.getTypedNodeList( resource.getResourceCompUnit(), ASTNode.TYPE_DECLARATION );
		
		Iterator<ASTNode> it1 = listOfTypeDeclarations.iterator();
		while ( it1.hasNext() ) {
			TypeDeclaration td = (TypeDeclaration) it1.next();
			
			// Interface methods usually have no body, so their zero return count would be reported
			// as a violation.
			if ( !td.isInterface() ) {
				//get a list of ASTNodes and place them into a list. Doesn't gives us a deep search
				//this is important because we don't want to gather methods from nested
				//TypeDeclarations
				List<ASTNode> listOfMethodDeclarations = resource.getTypedNodeList( td, ASTNode.METHOD_DECLARATION, false );
				
				//Filter out MethodDeclarations that are deemed as 'not-valid'
				ASTHelper.satisfy(listOfMethodDeclarations, MDFILTERS);
				
				boolean found  = false;
				Iterator<ASTNode> it = listOfMethodDeclarations.iterator();
				// The !found guard stops the scan of this type after its first report. Later
				// offending methods in the same class get no result in this pass.
				while ( it.hasNext() && !found ) {
					MethodDeclaration md = (MethodDeclaration) it.next();
				
					//get a list of ASTNodes and place them into a list. The returns of nested
					//and anonymous types belong to their own methods.
					List<ASTNode> listOfReturns = resource.getTypedNodeList( md, ASTNode.RETURN_STATEMENT, false );
				
					// Zero returns count as a violation as well as two or more, for example a
					// non-void method whose body only throws.
					if ( listOfReturns.size() != 1 ) {
						resource.generateResultsForASTNode(this, historyId, md.getName() );

						//once we found a violation in this type, don't process
						//its other methods...
						found = true;
					}
				}
			}
		}		
	}
}

package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.InstanceOfRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ReturnTypeRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.MethodInvocation;

/**
 * The &quot;RuleAlwaysCheckMethodValue&quot; checks for method calls that are not part of 
 * expressions (and are not void methods). This is an indication that the method return 
 * value was not checked and will generate problems when the return value is null or invalid.
 * 
 */
public class RuleAlwaysCheckMethodValue extends AbstractAnalysisRule {
	private static final String VOID = "void";  //$NON-NLS-1$
	/**
	 * Collection and Map are filtered with InstanceOfRuleFilter, while String and StringBuffer use
	 * ReturnTypeRuleFilter.
	 */
	private static final String COLLECTION = "java.util.Collection"; //$NON-NLS-1$
	private static final String INCLUDE_COLLECTION = "INCLUDE_COLLECTION";  //$NON-NLS-1$
	private static final String STRING = "java.lang.String"; //$NON-NLS-1$
	private static final String INCLUDE_STRING = "INCLUDE_STRING";  //$NON-NLS-1$
	private static final String STRINGBUFFER = "java.lang.StringBuffer";  //$NON-NLS-1$
	private static final String INCLUDE_STRINGBUFFER = "INCLUDE_STRINGBUFFER";  //$NON-NLS-1$
	private static final String MAP = "java.util.Map"; //$NON-NLS-1$
	private static final String INCLUDE_MAP = "INCLUDE_MAP";  //$NON-NLS-1$
	
	/**
	 * Reports each call whose value is thrown away because the call is the whole statement. Void
	 * calls are never reported. The INCLUDE_* parameters decide whether calls returning
	 * collections, strings, string buffers or maps are reported too.
	 */
	public void analyze( AnalysisHistory history )
	{
		String historyID = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty( historyID, "codereview.java.resource" ); //$NON-NLS-1$
		
		// Boolean.parseBoolean gives true only for "true" in any case. Any other text, or null,
		// gives false, so that kind of call is then filtered out.
		boolean includeCollection = Boolean.parseBoolean( getParameter( INCLUDE_COLLECTION ).getValue() );
		boolean includeString = Boolean.parseBoolean( getParameter( INCLUDE_STRING ).getValue() );
		boolean includeStringBuffer = Boolean.parseBoolean( getParameter( INCLUDE_STRINGBUFFER ).getValue() );
		boolean includeMap = Boolean.parseBoolean( getParameter( INCLUDE_MAP ).getValue() );

		//create list of filters
		List<IRuleFilter> filter = new ArrayList<IRuleFilter>( 5 );

		//want void methods left out not included
		filter.add( new ReturnTypeRuleFilter( VOID, false ));
		
		//now ensure that collections are included/left out depending on boolean
		if( !includeCollection )
		{
			//not included, so leave out
			filter.add( new InstanceOfRuleFilter( COLLECTION, false ));
		}
		
		//now ensure that strings are included/left out depending on boolean
		if( !includeString )
		{
			//not included, so leave out
			filter.add( new ReturnTypeRuleFilter( STRING, false ));
		}
		
		//now ensure that stringbuffers are included/left out depending on boolean
		if( !includeStringBuffer )
		{
			//not included, so leave out
			filter.add( new ReturnTypeRuleFilter( STRINGBUFFER, false ));
		}
		
		//now ensure that maps are included/left out depending on boolean
		if( !includeMap )
		{
			//not included, so leave out
			filter.add( new InstanceOfRuleFilter( MAP, false ));
		}
		
		//Use Resource to get typed ASTNodes
		List<ASTNode> miList = resource.getTypedNodeList( resource.getResourceCompUnit(), ASTNode.METHOD_INVOCATION );

		//now filter our list
		ASTHelper.satisfy( miList, filter );
				
		//check all method invocations is part of an expression
		Iterator<ASTNode> it = miList.iterator();
		while( it.hasNext())
		{
			MethodInvocation mi = (MethodInvocation )it.next();
			
			// Only a call that forms an expression statement discards its value. A call used as an
			// argument, a condition, an assignment source or a receiver has another parent type
			// and is not reported. For example, in a.b().c(); only c() is checked.
			if( mi.getParent().getNodeType() == ASTNode.EXPRESSION_STATEMENT )
			{
				//the return value was not checked, generate a result
				resource.generateResultsForASTNode( this, historyID, mi );
			}
		}
	}
}

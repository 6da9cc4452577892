package com.ibm.xtools.analysis.codereview.java.rules.javadoc;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.xtools.analysis.codereview.java.rules.javadoc.util.CheckSeeTagUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Every toString() method must have a Javadoc comment.
 * Will be skipped if INCLUDE_INTERNAL is FALSE and file resides in internal package.
 * 
 */
public class ProvideToString extends AbstractAnalysisRule { 
	
	/**
	 * Holds the name of the method we are trying to find.
	 */
	private static final String TO_STRING = "toString"; //$NON-NLS-1$
	
	/**
	 * Parameters
	 */
	private static final String INCLUDE_INTERNAL = "INCLUDE_INTERNAL"; //$NON-NLS-1$	
	
	/**
	 * Internal
	 */
	private static final String INTERNAL = "internal"; //$NON-NLS-1$
	
	/**
	 * @see com.ibm.rsaz.analysis.core.rule.IAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history){
		
		// Get the History ID from the history.
		String historyId = history.getHistoryId();
		
		// Get analysis resource.
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		
		// Get the CompilationUnit.
		CompilationUnit cu = resource.getResourceCompUnit();
		
		// Use Internal
		boolean includeInternal = Boolean.parseBoolean(getParameter(INCLUDE_INTERNAL).getValue());
		// A false or unrecognised parameter value means files in packages whose name contains
		// "internal" as a substring are skipped. The default package is always checked.
		if (!includeInternal) {
			PackageDeclaration packageDec = cu.getPackage();
			if (packageDec != null) {
				boolean isInternal = packageDec.getName().getFullyQualifiedName().contains(INTERNAL);
				if (isInternal) {
					return;
				}
			}
		}		
		
		// Get a list of MethodDeclarations in the CompilationUnit.
		List<ASTNode> list = resource.getTypedNodeList(cu, ASTNode.METHOD_DECLARATION);		
		CheckSeeTagUtil.checkTag(resource, list, ASTNode.METHOD_DECLARATION);		
		
		//Iterate through the list of Methods in the CompilationUnit
		Iterator<ASTNode> it = list.iterator();
		while(it.hasNext()){
			MethodDeclaration md = (MethodDeclaration) it.next();
			
			SimpleName name = md.getName();
			// Methods are matched by name only, so an overload such as toString(int) must have a
			// Javadoc too.
			if(TO_STRING.equals(name.getIdentifier())){	
				//If we have a toString method without a Javadoc, generate a result
				if(md.getJavadoc() == null){
					// The result is placed on the method name.
					resource.generateResultsForASTNode(this, historyId, name);
				}
			}
		}
	}
	
}

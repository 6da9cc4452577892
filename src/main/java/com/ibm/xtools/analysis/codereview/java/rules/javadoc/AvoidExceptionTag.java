package com.ibm.xtools.analysis.codereview.java.rules.javadoc;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.TagElement;

/**
 * Do not use @exception to document checked exceptions. This tag is synonymous with @throws 
 * and is therefore redundant. The use of @throws is preferred because it more accurately reflects 
 * the language syntax.
 * Will be skipped if INCLUDE_INTERNAL is FALSE and file resides in internal package
 * 
 */
public class AvoidExceptionTag extends AbstractAnalysisRule {
	
	/**
	 * Exception tag
	 */
	private static final String EXCEPTION_TAG = "@exception"; //$NON-NLS-1$
	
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
	public void analyze(AnalysisHistory history) {
		
		// Get the History ID from the history.
		String historyId = history.getHistoryId();
		
		// Get analysis resource.
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		
		// Get the CompilationUnit.
		CompilationUnit cu = resource.getResourceCompUnit();
		
		// Use Internal
		boolean includeInternal = Boolean.parseBoolean(getParameter(INCLUDE_INTERNAL).getValue());
		// A false or unrecognised parameter value means files in packages whose name contains
		// "internal" anywhere are skipped. The default package is never skipped.
		if (!includeInternal) {
			PackageDeclaration packageDec = cu.getPackage();
			if (packageDec != null) {
				boolean isInternal = packageDec.getName().getFullyQualifiedName().contains(INTERNAL);
				if (isInternal) {
					return;
				}
			}
		}				
		
		// Get a list of Javadocs in the CompilationUnit.
		List<ASTNode> list = resource.getTypedNodeList(cu,  ASTNode.JAVADOC);
		
		// Every Javadoc in the unit is checked, whether it documents a type, field or method.
		Iterator<ASTNode> it = list.iterator();
		while (it.hasNext()) {
			Javadoc doc = (Javadoc) it.next();
			
			// Traverse the Javadoc's tag elements.
			List<?> tags = doc.tags();
			// Only the tags listed by tags() are visited; each @exception is reported on its own
			// tag.
			Iterator<?> tagIterator = tags.iterator();
			while(tagIterator.hasNext()) {
				TagElement te = (TagElement) tagIterator.next();
				
				String tagName = te.getTagName();
				// The untagged description at the start of a Javadoc has a null tag name.
				if (tagName != null) {
					// If the tag is an exception tag, generate a result for the tag.
					if(EXCEPTION_TAG.equals(tagName)) {
						// The result is placed on the tag itself, so two @exception tags in one
						// Javadoc give two results.
						resource.generateResultsForASTNode(this, historyId, te);
					}
				}
			}
		}		
	}
	
}

package com.ibm.xtools.analysis.codereview.java.rules.javadoc;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Every documented type declaration must have exactly one non-empty @author tag.
 * Will be skipped if INCLUDE_INTERNAL is FALSE and file resides in internal package.
 * 
 */
public class AlwaysHaveAuthorTag extends AbstractAnalysisRule {
	
	/**
	 * Author tag
	 */
	private static final String AUTHOR_TAG = "@author"; //$NON-NLS-1$
	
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
		// Skipping happens only when the parameter parses as false, and Boolean.parseBoolean gives
		// false for anything but "true" in any letter case. The package test is a substring match,
		// so "com.acme.internalx" is skipped too, while the default package never is.
		if (!includeInternal) {
			PackageDeclaration packageDec = cu.getPackage();
			if (packageDec != null) {
				boolean isInternal = packageDec.getName().getFullyQualifiedName().contains(INTERNAL);
				if (isInternal) {
					return;
				}
			}
		}
		
		// Get a list of TypeDeclarations in the CompilationUnit.
		List<ASTNode> list = resource.getTypedNodeList(cu, ASTNode.TYPE_DECLARATION);
		
		Iterator<ASTNode> it = list.iterator();
		Set<ASTNode> reported = new HashSet<ASTNode>();
		while (it.hasNext()) {
			TypeDeclaration td = (TypeDeclaration) it.next();
			// A new list per type keeps the first-author position from carrying over into the next
			// type.
			List<String> tagList = new ArrayList<String>(0);
			// Does the TypeDeclaration have a Javadoc?
			Javadoc doc = td.getJavadoc();
			// Types without a Javadoc are not checked at all.
			if (doc != null) {
				// Get a list of tags in the Javadoc. 
				List<?> tags = doc.tags();
				// Used to keep track of where the first Author tag is located.
				int index = -1;
				Iterator<?> tagIterator = tags.iterator();
				while (tagIterator.hasNext()) {
					TagElement te = (TagElement) tagIterator.next();
					String tagName = te.getTagName();
					// A null tag name marks the leading description text rather than a tag.
					if (tagName != null) {
						boolean isAuthor = AUTHOR_TAG.equals(tagName);
						// Have we seen an Author tag before and we are looking at another?
						if(index != -1 && isAuthor){
							// Repeated @author tags report the whole Javadoc once, even after an
							// empty first @author.
							if(reported.add(doc)) resource.generateResultsForASTNode(this, historyId, doc);
						// No? Then add the tag to our tracking list.
						} else {
							// Repeats never reach this list, so once index is set it keeps
							// pointing at the first @author.
							tagList.add(tagName);
							// if we find the author tag, see where it is located in the list. 
							index = tagList.indexOf(AUTHOR_TAG);
							
							// Does the Author tag exist, but is empty?
							if(isAuthor && te.fragments().isEmpty() && reported.add(doc)){
								resource.generateResultsForASTNode(this, historyId, doc);
							}
						}
					}
				}
				
				// All Javadoc comments for a TypeDeclaration must have an Author tag.
				if(index == -1) {
					// Also reached when the Javadoc has no tags at all.
					resource.generateResultsForASTNode(this, historyId, doc);
				} 
				
			}
		}
	}
	
}

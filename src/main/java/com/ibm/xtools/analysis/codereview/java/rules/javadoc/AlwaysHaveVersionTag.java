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
 * Every documented type declaration must have exactly one non-empty @version tag.
 * Will be skipped if INCLUDE_INTERNAL is FALSE and file resides in internal package.
 * 
 */
public class AlwaysHaveVersionTag extends AbstractAnalysisRule {
	
	/**
	 * Version tag
	 */
	private static final String VERSION_TAG = "@version"; //$NON-NLS-1$
	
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
		// false for any value other than "true" in any letter case. The match is a substring test,
		// so "a.internals.b" is skipped as well, while a file in the default package is always
		// checked.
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
			// Each type gets its own list, so a @version seen on one type does not count for the
			// next.
			List<String> tagList = new ArrayList<String>(0);
			// Does the TypeDeclaration have a Javadoc?
			Javadoc doc = td.getJavadoc();
			// An undocumented type produces no result from this rule.
			if (doc != null) {
				// Get a list of tags in the Javadoc. 
				List<?> tags = doc.tags();
				// Used to keep track of where the first Version tag is located.
				int index = -1;
				Iterator<?> tagIterator = tags.iterator();
				while (tagIterator.hasNext()) {
					TagElement te = (TagElement) tagIterator.next();
					String tagName = te.getTagName();
					// The leading description of a Javadoc has a null tag name and is passed over.
					if (tagName != null) {
						boolean isVersion = VERSION_TAG.equals(tagName);
						// Have we seen a Version tag before and we are looking at another?
						if(index != -1 && isVersion){
							// Repeated @version tags report the whole Javadoc once, even after an
							// empty first @version.
							if(reported.add(doc)) resource.generateResultsForASTNode(this, historyId, doc);
						// No? Then add the tag to our tracking list.
						} else {
							// Only the first @version is ever added here, which keeps index fixed
							// on it.
							tagList.add(tagName);
							// if we find the version tag, see where it is located in the list. 
							index = tagList.indexOf(VERSION_TAG);
							
							// Does the version tag exist, but is empty?
							if(isVersion && te.fragments().isEmpty() && reported.add(doc)){
								resource.generateResultsForASTNode(this, historyId, doc);
							}
						}
					}
				}
				
				// All Javadoc comments for a TypeDeclaration must have a Version tag.
				if(index == -1) {
					// A Javadoc with no tags at all also ends up here.
					resource.generateResultsForASTNode(this, historyId, doc);
				} 
				
			}
		}
	}
}

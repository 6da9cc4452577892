package com.ibm.xtools.analysis.codereview.java.rules.javadoc;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.List;

import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.Comment;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.ImportDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SimpleName;

/**
 * Always provide a header comment before the first line of code.
 * 
 */
public class AlwaysProvideAHeaderComment extends AbstractAnalysisRule {
		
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
		// Get the List of comments from the CompilationUnit.
		List<?> comments = cu.getCommentList();
		// Get the List of Types from the CompilationUnit.
		List<?> cuTypes = cu.types();
		
		// Files that declare no type are never reported.
		if(cuTypes != null && (cuTypes.size() > 0)) {
			// Only the first top-level type is used, and every result is placed on its name.
			AbstractTypeDeclaration typeDecl = (AbstractTypeDeclaration) cuTypes.get(0);
			SimpleName typeDeclName = typeDecl.getName();
			if(comments.isEmpty()) {		
				resource.generateResultsForASTNode(this, historyId, typeDeclName);
			} else {
				// Only the first comment in the file counts, so a leading line comment is reported
				// even if a block comment follows it.
				Comment firstComment = (Comment) comments.get(0);
				boolean isBlockComment = firstComment.isBlockComment();
				boolean isDocComment = firstComment.isDocComment();
				// Lines are compared, not offsets, so a comment starting on the same line as the
				// code it precedes still passes.
				int lineNumber = cu.getLineNumber(firstComment.getStartPosition());
				PackageDeclaration pack = cu.getPackage();
				List<?> importsList = cu.imports();
				
				// If the comment is not a block comment (Javadoc/block comment), 
				// or if it starts after the first line of code in the CompilationUnit, 
				// generate a result.
				if(pack != null) {
					if((isBlockComment || isDocComment) && (lineNumber <= cu.getLineNumber(pack.getStartPosition()))) {
						//do nothing
					} else {
						resource.generateResultsForASTNode(this, historyId, typeDeclName);
					}
				} else {
					if(importsList.isEmpty()) {
						// With no package and no imports, the type's start position includes its
						// own Javadoc, so that Javadoc can serve as the header.
						if((isBlockComment || isDocComment) && (lineNumber <= cu.getLineNumber(typeDecl.getStartPosition()))) {
							//do nothing
						} else {
							resource.generateResultsForASTNode(this, historyId, typeDeclName);
						}
					} else {
						// With imports but no package, the comment must start no later than the
						// first import's line.
						if((isBlockComment || isDocComment) && (lineNumber <= cu.getLineNumber(((ImportDeclaration)importsList.get(0)).getStartPosition()))) {
							//do nothing
						} else {
							resource.generateResultsForASTNode(this, historyId, typeDeclName);
						}
					}
				}
			}
		}
		
	}
}

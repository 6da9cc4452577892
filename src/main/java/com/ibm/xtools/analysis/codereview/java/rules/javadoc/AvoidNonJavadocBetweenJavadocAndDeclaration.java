package com.ibm.xtools.analysis.codereview.java.rules.javadoc;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Comment;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

/**
 * Do not separate a Javadoc comment from its type or method declaration. 
 * Preferred order is [javadocComment, declaration] 
 */
public class AvoidNonJavadocBetweenJavadocAndDeclaration extends AbstractAnalysisRule {
	
	/**
	 * @see com.ibm.rsaz.analysis.core.rule.IAnalysisRule#analyze(com.ibm.rsaz.analysis.core.history.AnalysisHistory)
	 */
	public void analyze(AnalysisHistory history) {
		
		// Get the History ID from the history.
		String historyId = history.getHistoryId();
		
		// Get analysis resource.
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource"); //$NON-NLS-1$
		
		// Create a map to store line numbers and comments
		Map<Integer, Comment> commentMap = new HashMap<Integer, Comment>();
		
		// Get the CompilationUnit.
		CompilationUnit cu = resource.getResourceCompUnit();
		
		//Get the list of comments
		List<?> comments = cu.getCommentList();
		
		//Read the comments and insert them into Map
		Iterator<?> i = comments.iterator();
		while(i.hasNext()) {
			Comment c = (Comment) i.next();
			Integer cLineNum = cu.getLineNumber(c.getStartPosition());
			commentMap.put(cLineNum,c);
		}
		
		//Get the keys of the Map and store them back in a Set
		Set<Integer> commentSet = commentMap.keySet();
		
		// Get a list of TypeDeclarations.
		List<ASTNode> list = resource.getTypedNodeList(cu, ASTNode.TYPE_DECLARATION);  
		Iterator<ASTNode> nodeIterator = list.iterator();
		while(nodeIterator.hasNext()) {
			TypeDeclaration node = (TypeDeclaration) nodeIterator.next();
			Javadoc javaDoc = node.getJavadoc();
			if(javaDoc != null) {
				// The name's line is used because the declaration's own start includes its
				// Javadoc. Lines holding modifiers or annotations therefore fall inside the
				// checked range.
				int tdLineNumber = cu.getLineNumber(node.getName().getStartPosition());
				int tdJavadocLineNumber = cu.getLineNumber(javaDoc.getStartPosition());
				
				// Both bounds are strict. With the Javadoc starting on line 10 and the name on
				// line 14, only comments starting on lines 11 to 13 count. The Javadoc itself is
				// excluded.
				Iterator<Integer> keyIterator = commentSet.iterator();
				while(keyIterator.hasNext()){
					Integer  key = keyIterator.next();
					int value = key.intValue();
					Comment comment = commentMap.get(key);
					
					if(value > tdJavadocLineNumber && value < tdLineNumber ) {
						// A second Javadoc in that range is not reported.
						if (!comment.isDocComment()) {	
							resource.generateResultsForASTNode(this, historyId, comment);
						}
					}
				}
			}
		}
		
		// Get a list of MethodDeclarations.
		list = resource.getTypedNodeList(cu, ASTNode.METHOD_DECLARATION);  
		// Constructors are MethodDeclaration nodes too, so they are checked the same way.
		Iterator<ASTNode> methodIterator = list.iterator();
		while(methodIterator.hasNext()) {
			MethodDeclaration node = (MethodDeclaration) methodIterator.next();
			Javadoc javaDoc = node.getJavadoc();
			if(javaDoc != null) {
				int mdLineNumber = cu.getLineNumber(node.getName().getStartPosition());
				int mdJavadocLineNumber = cu.getLineNumber(javaDoc.getStartPosition());
				
				// All comment lines are scanned for each declaration, so the cost grows with
				// comments times declarations.
				Iterator<Integer> keyIterator = commentSet.iterator();
				while(keyIterator.hasNext()){
					Integer  key = keyIterator.next();
					int value = key.intValue();
					Comment comment = commentMap.get(key);
					
					if(value > mdJavadocLineNumber && value < mdLineNumber ) {
						if (!comment.isDocComment()) {	
							resource.generateResultsForASTNode(this, historyId, comment);
						}
					}
				}
			}
		}
	}
	
}

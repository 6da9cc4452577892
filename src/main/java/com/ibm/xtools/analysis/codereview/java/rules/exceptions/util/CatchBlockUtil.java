/*
 * Tests whether any comment in a compilation unit starts on a line covered by a given node; the
 * empty try rule uses it to let commented blocks pass.
 */
package com.ibm.xtools.analysis.codereview.java.rules.exceptions.util;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Comment;
import org.eclipse.jdt.core.dom.CompilationUnit;

public final class CatchBlockUtil {
    private CatchBlockUtil(){
        
    }
    
    public static boolean doesNodeHaveComment(ASTNode node) {
        boolean retValue = false;
        
        int startPosition = node.getStartPosition();
        CompilationUnit root = (CompilationUnit) node.getRoot();
        List<?> comments = root.getCommentList();

        int nodeStartLine = root.getLineNumber(startPosition);
        int nodeEndLine = root.getLineNumber(startPosition + node.getLength());

        Iterator<?> commentIterator = comments.iterator();
        // The loop stops at the first match, and an empty comment list gives false.
        while (commentIterator.hasNext() && !retValue){
            Comment comment = (Comment)commentIterator.next();
            int commentLine = root.getLineNumber(comment.getStartPosition());
            if (commentLine >= nodeStartLine && commentLine <= nodeEndLine) {
                retValue = true;
            }
        } 
        
        return retValue;
    }
}

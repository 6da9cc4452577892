/*
 * Removes from a list of type, method or field declarations each one that has a @see reference in
 * a comment placed between the start of its leading comments and the line of its name. checkTag
 * indexes every comment of the compilation unit by start line, collects for each declaration the
 * comments in that line range, and tests them: Javadoc through its parsed tags, other comments
 * through their source text. The caller's list is changed in place and returned.
 */
package com.ibm.xtools.analysis.codereview.java.rules.javadoc.util;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.logging.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.BodyDeclaration;
import org.eclipse.jdt.core.dom.Comment;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.TagElement;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public final class CheckSeeTagUtil
{
	private static final String SEE = "@see"; //$NON-NLS-1$

	private CheckSeeTagUtil()
	{
		// Private constructor to prevent instantiation
	}

	/**
	 * 
	 * @param resource
	 * @param list
	 * @param nodeType
	 * @return
	 * 
	 * will filter out all ASTNodes suppressed by a @see tag
	 */
	public static List<ASTNode> checkTag(CodeReviewResource resource, List<ASTNode> list, int nodeType)
	{
		CompilationUnit cu = resource.getResourceCompUnit();

		// Keyed by start line, so of two comments starting on one line only the later in the
		// comment list is kept.
		Map<Integer,Comment> commentMap = new HashMap<Integer, Comment>();
		Iterator<Comment> i = cu.getCommentList().iterator();
		while (i.hasNext())
		{
			Comment c = i.next();
			Integer commentLine = cu.getLineNumber(c.getStartPosition());
			commentMap.put(commentLine,c);
		}
		Iterator<ASTNode> ite = list.iterator();
		while(ite.hasNext())
		{
			List<Comment> filteredComments = new ArrayList<Comment>(1);
			// nodeType picks the cast; any value other than type or method declaration is treated
			// as a field.
			BodyDeclaration declaration = (BodyDeclaration) ite.next();
			int position = 0;
			if(nodeType == ASTNode.TYPE_DECLARATION)
			{
				position = ((TypeDeclaration) declaration).getName().getStartPosition();
			}
			else if(nodeType == ASTNode.METHOD_DECLARATION)
			{
				position = ((MethodDeclaration) declaration).getName().getStartPosition();
			}
			else
			{
				position = ((FieldDeclaration) declaration).getType().getStartPosition();
			}
			int extendedLineNumber = cu.getLineNumber(cu.getExtendedStartPosition(declaration));
			Iterator<Integer> mapIte = commentMap.keySet().iterator();
			while(mapIte.hasNext())
			{
				Integer key = mapIte.next();
				int keyValue = key.intValue();
				if((keyValue <= cu.getLineNumber(position)) && (keyValue >= extendedLineNumber))
				{
					filteredComments.add(commentMap.get(key));
				}
			}
			boolean seeExists = false;
			Iterator<Comment> i2 = filteredComments.iterator();
			while(i2.hasNext() && !seeExists)
			{
				Comment c = i2.next();
				if(c.getNodeType() != ASTNode.JAVADOC)
				{
					try
					{
						String text = resource.getICompilationUnit().getBuffer().getText(c.getStartPosition(), c.getLength()); 
						int index = text.indexOf(SEE);
						if(index != -1)
						{
							int indexOfEndOfSee = index + SEE.length();
							// The @see needs a whitespace after it, and the scan starts one past
							// that: in "// @see Foo" the F counts, while "// @see @param" stops at
							// the @.
							if(indexOfEndOfSee < text.length() && Character.isWhitespace(text.charAt(indexOfEndOfSee)))
							{
								int length = text.length();
								for(int j = indexOfEndOfSee + 1; j < length; j++)
								{
									char ch = text.charAt(j);
									if(Character.isLetter(ch))
									{
										seeExists = true;
										break;
									}
									else if(ch == '@')
									{
										break;
									}
								}
							}
						}
					}
					catch (JavaModelException e)
					{
						// The comment then counts as having no @see.
						Log.severe("", e); //$NON-NLS-1$
					}
				}
				else
				{
					Iterator<TagElement> tagIte = ((Javadoc) c).tags().iterator();
					while(tagIte.hasNext() && !seeExists)
					{
						TagElement tag = tagIte.next();
						String tagName = tag.getTagName();
						if(tagName != null)
						{
							if(SEE.equals(tagName))
							{
								// A bare @see with no reference does not remove the declaration.
								if(!tag.fragments().isEmpty())
								{
									seeExists = true;
								}
							}
						}
					}
				}
			}
			if(seeExists)
			{
				ite.remove();
			}
		}
		
		return list;
	}
}

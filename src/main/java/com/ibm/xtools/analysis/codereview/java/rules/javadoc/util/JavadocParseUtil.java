/*
 * Checks a method's Javadoc tags of one kind against the matching names declared by the method,
 * and returns the method's name node when they disagree or null when they agree. parseJavadoc
 * keeps only the @param/@parameter or @throws/@exception tags, as tagType asks, then walks the
 * tags and listToCheck in parallel, so the nth tag must name the nth node, and leftover tags must
 * name some node. matchInTagList and matchInRemainingList do the name lookups.
 */
package com.ibm.xtools.analysis.codereview.java.rules.javadoc.util;

import com.ibm.icu.text.Collator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.NameQualifiedType;
import org.eclipse.jdt.core.dom.QualifiedName;
import org.eclipse.jdt.core.dom.QualifiedType;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.SimpleType;
import org.eclipse.jdt.core.dom.TagElement;

public final class JavadocParseUtil
{
	private static final String PARAM = "@param"; //$NON-NLS-1$
	private static final String PARAMETER = "@parameter"; //$NON-NLS-1$
	private static final String EXCEPTION = "@exception"; //$NON-NLS-1$
	private static final String THROWS = "@throws"; //$NON-NLS-1$
	
	private JavadocParseUtil()
	{
		// Private constructor to prevent instantiation
	}

	@SuppressWarnings("deprecation")
	public static ASTNode parseJavadoc(Javadoc doc, List<? extends ASTNode> listToCheck, String tagType)
	{
		ASTNode parentNode = doc.getParent();
		// The Javadoc must belong to a method declaration; its name node is what every mismatch
		// returns.
		SimpleName methodName = ((MethodDeclaration) parentNode).getName();
		boolean isParamTagType = PARAM.equals(tagType);
		// A copy of the tag list, so removing tags here leaves the Javadoc untouched; tags without
		// a name, such as the leading description, are always dropped, and for any other tagType
		// the rest are all kept.
		List<TagElement> tagList = new ArrayList<TagElement>(doc.tags());
		Iterator<TagElement> i = tagList.iterator();
		while (i.hasNext())
		{
			TagElement tag = i.next();
			String tagName = tag.getTagName();
			if (tagName == null)
			{
				i.remove();
			}
			else if (THROWS.equals(tagType))
			{
				if (!(THROWS.equals(tagName) || EXCEPTION.equals(tagName)))
				{
					i.remove();
				}
			}
			else if (isParamTagType)
			{
				if (!(PARAM.equals(tagName) || PARAMETER.equals(tagName)))
					i.remove();
			}
		}
		Iterator<TagElement> tagListIterator = tagList.iterator();

		Iterator<? extends ASTNode> listToCheckIte = listToCheck.iterator();
		while (listToCheckIte.hasNext())
		{
			ASTNode currentNode = listToCheckIte.next();
			// A node named by no tag at all is reported before its position is compared.
			if(!(matchInTagList(tagList, currentNode.toString(), tagType)))
			{
				return methodName;
			}
			if (tagListIterator.hasNext())
			{
				TagElement tag = tagListIterator.next();
				List fragments = tag.fragments();

				if (fragments.isEmpty())
				{
					return methodName;
				}
				String tagValue = fragments.get(0).toString().trim();
				
				int tagValueLength = tagValue.length();
				int lastIndexOfPeriod = tagValue.lastIndexOf("."); //$NON-NLS-1$
				// Only the text after the last period is compared, so java.io.IOException becomes
				// IOException; the copied array is sized to the whole value, and trim removes the
				// unused zero characters at its end.
				if(lastIndexOfPeriod != -1)
				{
					char[] tagChars = new char[tagValueLength];
					tagValue.getChars(lastIndexOfPeriod + 1, tagValueLength, tagChars, 0);
					tagValue = new String(tagChars).trim();
				}
				
				ASTNode node = null;
				switch (currentNode.getNodeType())
				{
				case ASTNode.QUALIFIED_NAME:
					node = ((QualifiedName) currentNode).getName();
					break;
				case ASTNode.SIMPLE_NAME:
					node = currentNode;
					break;
				case ASTNode.SIMPLE_TYPE:
					node = ((SimpleType) currentNode).getName();
					break;
				case ASTNode.QUALIFIED_TYPE:
					node = ((QualifiedType) currentNode).getName();
					break;
				case ASTNode.NAME_QUALIFIED_TYPE:
					node = ((NameQualifiedType) currentNode).getName();
					break;
				}// TODO add SingleVariableDeclaration, Type.

				// A qualified name reduces to its last segment, so the tag value and the node are
				// compared as simple identifiers.
				String nameString = null;
				if (node.getNodeType() == ASTNode.QUALIFIED_NAME)
				{
					nameString = ((QualifiedName) node).getName().getIdentifier();
				}
				else
				{
					nameString = ((SimpleName) node).getIdentifier();
				}

				if (tagValue.compareTo(nameString) != 0)
				{
					if(matchInRemainingList(listToCheck, tagValue, tagType))
					{
						return methodName;
					}else
					{
						return methodName;
					}
				}
			}

		}
		// Tags left after every node has been paired, such as an extra @param, must each name one
		// of the nodes.
		while (tagListIterator.hasNext())
		{
			TagElement tag = tagListIterator.next();
			List fragments = tag.fragments();

			if (fragments.isEmpty())
			{
				return methodName;
			}
			String tagValue = fragments.get(0).toString();
			
			if(!matchInRemainingList(listToCheck, tagValue, tagType))
			{
				return methodName;
			}
		}

		return null;
	}
	
	private static boolean matchInRemainingList(List<? extends ASTNode> list, String name, String tagType)
	{
		Iterator<? extends ASTNode> ite = list.iterator();
		while(ite.hasNext())
		{
			if(name.compareTo(ite.next().toString()) == 0)
			{
				return true;
			}
		}
		return false;
	}
	
	private static boolean matchInTagList(List<TagElement> list, String name, String tagType)
	{
		Iterator<TagElement> ite = list.iterator();
		while(ite.hasNext())
		{
			TagElement tag = ite.next();
			List fragments = tag.fragments();
			if(!fragments.isEmpty())
			{
				String tagValue = fragments.get(0).toString().trim();
				// Collator equality follows the default locale's collation rules rather than exact
				// character equality.
				if(Collator.getInstance().equals(name, tagValue))
				{
					return true;
				}
				// For exception tags a partial match is accepted, since the tag value
				// and the name may be qualified differently.
				if((THROWS.equals(tagType) || EXCEPTION.equals(tagType)))
				{
					if(tagValue.contains(name) || name.contains(tagValue))
					{
						return true;
					}
				}
			}
			
		}
		return false;
	}
	
}

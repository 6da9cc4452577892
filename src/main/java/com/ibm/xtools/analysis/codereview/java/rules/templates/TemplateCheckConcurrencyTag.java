/*
 * Reports methods that are synchronized or enclose a synchronized block and whose Javadoc lacks an
 * @concurrency tag, skipping packages whose name contains internal unless INCLUDE_INTERNAL is
 * true. analyze builds the method list from synchronized declarations plus the nearest enclosing
 * method of each synchronized statement, passes it to CheckSeeTagUtil, narrows it by the MODIFIER
 * parameter, and then asks checkTags about each remaining method. Results are placed on the
 * method's Javadoc node.
 */
package com.ibm.xtools.analysis.codereview.java.rules.templates;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.xtools.analysis.codereview.java.rules.javadoc.util.CheckSeeTagUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SynchronizedStatement;
import org.eclipse.jdt.core.dom.TagElement;

public class TemplateCheckConcurrencyTag extends AbstractAnalysisRule {
	private static final String CONCURRENCY_TAG = "@concurrency"; //$NON-NLS-1$
	private static final String MODIFIER = "MODIFIER"; //$NON-NLS-1$
	private static final String PUBLIC = "public"; //$NON-NLS-1$
	private static final String PROTECTED = "protected"; //$NON-NLS-1$
	private static final String PRIVATE = "private"; //$NON-NLS-1$
	private static final String INCLUDE_INTERNAL = "INCLUDE_INTERNAL";
	private static final String INTERNAL = "internal";
    
	// 14 = public, 16 = private, 15 = protected
	private static IRuleFilter[] miFilters2 = { new ModifierRuleFilter(14, false)
			, new ModifierRuleFilter(16, false) 
			, new ModifierRuleFilter(15, false) };
	// 18 = synchronized
	private static IRuleFilter syncFilter = new ModifierRuleFilter(18, true);

	@Override
    public void analyze(AnalysisHistory history){
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource");
		CompilationUnit cu = resource.getResourceCompUnit();
		// Any value other than true, in any letter case, keeps internal packages excluded.
		boolean includeInternal = Boolean.parseBoolean(getParameter(INCLUDE_INTERNAL).getValue());
		if(!includeInternal){
			PackageDeclaration packageDec = cu.getPackage();
			if(packageDec != null){
		        // A plain substring test: a.internal.b and a.myinternals are both skipped.
		        boolean isInternal = packageDec.getName()
		                                       .getFullyQualifiedName()
		                                       .contains(INTERNAL);
		        if(isInternal) return;
			}
		}
		String modifierType = getParameter(MODIFIER).getValue();
		int ruleFilterParam;
		
		// Case is ignored here, so Public selects 14; any unrecognised value falls through to 9.
		if(modifierType.equalsIgnoreCase(PUBLIC)){
			ruleFilterParam = 14;

		} else if(modifierType.equalsIgnoreCase(PROTECTED)){
			ruleFilterParam = 15;

		} else if(modifierType.equalsIgnoreCase(PRIVATE)){
			ruleFilterParam = 16;
		} else {
			// 9 sends the list through the three filters in miFilters2 instead of a single
			// modifier filter.
			ruleFilterParam = 9; 
		}
		
		//Filter with respect to the type of statement
		List<ASTNode> listOfMethod = resource.getTypedNodeList(cu,ASTNode.METHOD_DECLARATION);
		//Filtering out the method declaration which are not synchronized
		ASTHelper.satisfy(listOfMethod, syncFilter);
		
		//Finding methods nearest to the synchronized blocks
		List<ASTNode> listOfSyncBlocks = resource.getTypedNodeList(cu, ASTNode.SYNCHRONIZED_STATEMENT);
		Iterator<ASTNode> syncIterator = listOfSyncBlocks.iterator();
		SynchronizedStatement stmt;
		ASTNode parent;
		while(syncIterator.hasNext()){
			stmt = (SynchronizedStatement)syncIterator.next();
			//Calling getParent till we find a ASTNode.METHOD_DECLARATION node.
			for (parent = stmt.getParent(); parent != null && parent.getNodeType() != ASTNode.METHOD_DECLARATION; parent = parent.getParent());
			// The contains test keeps each method once, for example a synchronized method holding
			// two synchronized blocks.
			if(parent != null && !listOfMethod.contains(parent))
				listOfMethod.add(parent);	
		}
			
		//Filter out the nodes based on existence of tag
		CheckSeeTagUtil.checkTag(resource, listOfMethod, ASTNode.METHOD_DECLARATION);

		//Filtering the results with respect to the modifier parameter
		if(ruleFilterParam == 9) {
			ASTHelper.satisfy(listOfMethod, miFilters2);
			
		} else {
			ASTHelper.satisfy(listOfMethod, new ModifierRuleFilter(ruleFilterParam, true));
		}
		
		Iterator<ASTNode> methodIterator = listOfMethod.iterator();
		MethodDeclaration md;

		while(methodIterator.hasNext()) {
			md = (MethodDeclaration)methodIterator.next();
			boolean tagExists = checkTags(md);
			
			if(!tagExists)
				resource.generateResultsForASTNode(this, historyId, md.getJavadoc());
		}
	}
	
	/**
	 * This method is used find out corresponding javadoc for the MethodDeclaration and check whether 
	 * it is having @concurrency tag or not
	 * 
	 * @param md
	 * @return 
	 */
	private boolean checkTags(MethodDeclaration md) {
		String name;
		boolean headerExists = false;
		boolean retValue = false;
		Javadoc doc = md.getJavadoc();
			
		if(doc != null){
			List tagList = doc.tags();
			Iterator tagIterator = tagList.iterator();
			TagElement tag;
			
			// The loop ends at the first @concurrency tag; a tag element whose name is null, the
			// untagged opening text, does not count.
			while(tagIterator.hasNext() && !retValue){
				tag = (TagElement)tagIterator.next();
				name = tag.getTagName();
				
				if(name == null){
					headerExists = true;
				
				} else if(CONCURRENCY_TAG.equals(name)){
					retValue = true;
				}
			}
					
		} else 
			retValue = true;
		
		return retValue;
	}
}

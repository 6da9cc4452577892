/*
 * Reports declarations of one chosen kind, classes, fields or methods, with a chosen visibility
 * that carry no Javadoc comment. Both the MODIFIER and DECLARATIONTYPE parameters must exist;
 * MODIFIER picks a single modifier filter, DECLARATIONTYPE picks the branch, and each branch
 * gathers its nodes, filters them, passes them to CheckSeeTagUtil and reports what is left without
 * Javadoc. Type and method results go on the name node, field results on the whole declaration.
 */
package com.ibm.xtools.analysis.codereview.java.rules.templates;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ConstructorRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.xtools.analysis.codereview.java.rules.javadoc.util.CheckSeeTagUtil;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.TypeDeclaration;

public class TemplateCheckJavadoc extends AbstractAnalysisRule {
	private static final String MODIFIER = "MODIFIER";	
	private static final String DECLARATIONTYPE = "DECLARATIONTYPE"; //$NON-NLS-1$
	private static final String TEXTPUBLIC = "public"; //$NON-NLS-1$
	private static final String TEXTPROTECTED = "protected"; //$NON-NLS-1$
	private static final String TEXTCLASSES = "classes";	//$NON-NLS-1$
	private static final String TEXTFIELDS = "fields"; //$NON-NLS-1$
	private static final String TEXTMETHODS = "methods"; //$NON-NLS-1$
	private static final String INCLUDE_INTERNAL = "INCLUDE_INTERNAL";
	private static final String INTERNAL = "internal"; 
	
	/**
	 * Used only in the methods branch, after the modifier filter.
	 */
	private static final IRuleFilter MIFILTER = new ConstructorRuleFilter(false);
	
	@Override
    public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource");
		CompilationUnit cu = resource.getResourceCompUnit();
		IRuleFilter modifierFilters = null;
		
		// If either parameter is missing nothing is analysed and no results are produced.
		if(getParameter(MODIFIER) != null && getParameter(DECLARATIONTYPE) != null){
			String modifier = getParameter(MODIFIER).getValue();
			String declType = getParameter(DECLARATIONTYPE).getValue();
			boolean includeInternal = Boolean.parseBoolean(getParameter(INCLUDE_INTERNAL).getValue());
			
			if(!includeInternal){
				PackageDeclaration packageDec = cu.getPackage();
				
				if(packageDec != null){
			        boolean isInternal = packageDec.getName()
			                                       .getFullyQualifiedName()
			                                       .contains(INTERNAL);
			                                       
			        // Returns before any branch runs; a.internal.b and a.myinternals both match
			        // the substring test.
			        if(isInternal) return;
				}				
			}
			
			// 14 = public, 15 = protected
			if(TEXTPUBLIC.equals(modifier)){
				modifierFilters = new ModifierRuleFilter(14, true);
			} else if(TEXTPROTECTED.equals(modifier)){
				modifierFilters = new ModifierRuleFilter(15, true);
			} 
			
			
			if(modifierFilters == null){
				return;
			}
			
			// An unmatched declType reaches none of the branches, so no results are produced.
			if(TEXTCLASSES.equals(declType)){
				// In the Eclipse AST, TypeDeclaration covers classes and interfaces; enums and
				// annotation types are other node types and are not collected.
				List<ASTNode> nodes = resource.getTypedNodeList(cu, ASTNode.TYPE_DECLARATION);
				ASTHelper.satisfy(nodes, modifierFilters);
				// The list returned by checkTag replaces the filtered one, and only it is reported
				// on.
				nodes = CheckSeeTagUtil.checkTag(resource, nodes, ASTNode.TYPE_DECLARATION);
				
				Iterator<ASTNode> it = nodes.iterator();
				TypeDeclaration td;
				Javadoc docNode;
				
				while (it.hasNext()) {
					td = (TypeDeclaration)it.next();
					docNode = td.getJavadoc();
					
					//If the Javadoc node is null, generate result.
					if (docNode == null) {
						// The result marks the type's name rather than its whole body.
						resource.generateResultsForASTNode(this, historyId, td.getName());
					}
				}
				
			} else if(TEXTFIELDS.equals(declType)){
				
				List<ASTNode> nodes = resource.getTypedNodeList(cu, ASTNode.FIELD_DECLARATION);
				ASTHelper.satisfy(nodes, modifierFilters);
				nodes = CheckSeeTagUtil.checkTag(resource, nodes, ASTNode.FIELD_DECLARATION);
				
				Iterator<ASTNode> it = nodes.iterator();
				FieldDeclaration fd;
				Javadoc docNode;
				
				while (it.hasNext()) {
					fd = (FieldDeclaration)it.next();
					docNode = fd.getJavadoc();
					
					//If the Javadoc node is null, generate result.
					if (docNode == null) {
						// One result per declaration, so int a, b; without Javadoc is reported
						// once.
						resource.generateResultsForASTNode(this, historyId, fd);
					}
				}
				
			} else if(TEXTMETHODS.equals(declType)){
				
				List<ASTNode> nodes = resource.getTypedNodeList(cu, ASTNode.METHOD_DECLARATION);
				ASTHelper.satisfy(nodes, modifierFilters);
				ASTHelper.satisfy(nodes, MIFILTER);
				nodes = CheckSeeTagUtil.checkTag(resource, nodes, ASTNode.METHOD_DECLARATION);
				
				Iterator<ASTNode> it = nodes.iterator();
				MethodDeclaration md;
				Javadoc docNode;
				
				while (it.hasNext()) {
					md = (MethodDeclaration)it.next();
					docNode = md.getJavadoc();
					
					//If the Javadoc node is null, generate result.
					if (docNode == null) {
						// As with types, the name node carries the result.
						resource.generateResultsForASTNode(this, historyId, md.getName());
					}
				}
			}
		}
	}
}

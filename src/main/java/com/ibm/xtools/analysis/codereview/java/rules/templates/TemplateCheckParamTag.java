/*
 * Checks the @param tags in the Javadoc of methods with a chosen visibility and reports whatever
 * node JavadocParseUtil flags. After skipping packages whose name contains internal unless
 * INCLUDE_INTERNAL is true, MODIFIER is mapped to a filter number, the method list is narrowed,
 * passed through CheckSeeTagUtil, and each remaining method's parameter names are compared against
 * its Javadoc. Methods with no Javadoc or no parameters produce no result.
 */
package com.ibm.xtools.analysis.codereview.java.rules.templates;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;
import com.ibm.xtools.analysis.codereview.java.rules.javadoc.util.CheckSeeTagUtil;
import com.ibm.xtools.analysis.codereview.java.rules.javadoc.util.JavadocParseUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Javadoc;
import org.eclipse.jdt.core.dom.MethodDeclaration;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.PackageDeclaration;
import org.eclipse.jdt.core.dom.SingleVariableDeclaration;

public class TemplateCheckParamTag extends AbstractAnalysisRule {
	private static final String PARAM_TAG = "@param"; //$NON-NLS-1$
	private static final String MODIFIER = "MODIFIER"; //$NON-NLS-1$
	private static final String PUBLIC = "public"; //$NON-NLS-1$
	private static final String PROTECTED = "protected"; //$NON-NLS-1$
	private static final String PRIVATE = "private"; //$NON-NLS-1$
	private static final String INCLUDE_INTERNAL = "INCLUDE_INTERNAL";
	private static final String INTERNAL = "internal";
	
	// 14 = public, 16 = private, 15 = protected
	private static final IRuleFilter[] MIFILTER2 = {
		new ModifierRuleFilter(14, false),
		new ModifierRuleFilter(16, false),
		new ModifierRuleFilter(15, false)
	};
	
	@Override
	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = (CodeReviewResource)getProvider().getProperty(historyId, "codereview.java.resource");
		CompilationUnit cu = resource.getResourceCompUnit();
		boolean includeInternal = Boolean.parseBoolean(getParameter(INCLUDE_INTERNAL).getValue());
		
		if(!includeInternal){
			PackageDeclaration packageDec = cu.getPackage();
			if(packageDec != null){
		        boolean isInternal = packageDec.getName()
		                                       .getFullyQualifiedName()
		                                       .contains(INTERNAL);
		        if(isInternal) return;
			}
		}
		String modifierType = getParameter(MODIFIER).getValue();
		int ruleFilterParam;
		
		// Matching is case-sensitive, so Public falls through to 9 and the three-filter path.
		if(PUBLIC.equals(modifierType)){
			ruleFilterParam = 14;
			
		} else if(PROTECTED.equals(modifierType)){
			ruleFilterParam = 15;
			
		} else if(PRIVATE.equals(modifierType)){
			ruleFilterParam = 16;
		} else {
			ruleFilterParam = 9; 
		}
		
		List<ASTNode> list = resource.getTypedNodeList(cu, ASTNode.METHOD_DECLARATION);
		
		// 9 runs the list through all three MIFILTER2 filters; a recognised modifier uses one
		// filter for that modifier.
		if(ruleFilterParam == 9){
			ASTHelper.satisfy(list, MIFILTER2);
			
		} else {
            ASTHelper.satisfy(list, new ModifierRuleFilter(ruleFilterParam, true));
    		
		}
		
		// The list returned by checkTag replaces the filtered one.
		list = CheckSeeTagUtil.checkTag(resource, list, ASTNode.METHOD_DECLARATION);
		
		Iterator<ASTNode> it = list.iterator();
		MethodDeclaration md;
		List params;
		Javadoc javaDoc;
		ASTNode violation = null;
		
		while(it.hasNext()){
			md = (MethodDeclaration)it.next();
			params = md.parameters();
			javaDoc = md.getJavadoc();
			
			//Based on the total number of parameters, create a list of Names
			if(javaDoc != null){
				// Names are gathered in declaration order, sized to the parameter count.
				List<Name> methodParams = new ArrayList<Name>(params.size());
				SingleVariableDeclaration sd;
				Iterator<?> paramIterator = params.iterator();
				
				while(paramIterator.hasNext()){
					// JDT keeps each method parameter as a SingleVariableDeclaration, so the cast
					// holds for every element.
					sd = (SingleVariableDeclaration)paramIterator.next();
					methodParams.add(sd.getName());
				}
				
				// A method with no parameters, such as void run(), is not checked even if its
				// Javadoc has @param tags.
				if(methodParams.size() > 0){
					// violation is reassigned for each checked method, so an earlier method's
					// result is never reported twice.
					violation = JavadocParseUtil.parseJavadoc(javaDoc, methodParams, PARAM_TAG);
					//violation indicates deviation from the template
				 if(violation != null){
						// The reported node is the one the parser returns, not necessarily the
						// method.
						resource.generateResultsForASTNode(this, historyId, violation);
					}
				}
			}
		}
	}
}

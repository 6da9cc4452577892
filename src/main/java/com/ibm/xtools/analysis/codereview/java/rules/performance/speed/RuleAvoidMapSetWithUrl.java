/*
 * Reports Map and Set uses whose element types involve java.net.URL. analyze reads the compilation
 * unit from the CodeReviewResource stored under the history id. It then walks variable declaration
 * fragments and class instance creations through analyzeFragList, which checks their generic type
 * arguments. Last, it checks filtered method invocations whose declaring type is a Map or Set.
 * Each hit is reported against its own AST node, so `Set<URL> s = new HashSet<URL>()` yields two
 * results, one for the fragment and one for the creation.
 */
package com.ibm.xtools.analysis.codereview.java.rules.performance.speed;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ArgumentTypeRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ParameterCountRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.IMethodBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.IVariableBinding;
import org.eclipse.jdt.core.dom.MethodInvocation;
import org.eclipse.jdt.core.dom.Type;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleAvoidMapSetWithUrl extends AbstractAnalysisRule {
	private static final String URL_CLASS = "java.net.URL"; //$NON-NLS-1$
	private static final String MAP_CLASS = "java.util.Map"; //$NON-NLS-1$
	private static final String SET_CLASS = "java.util.Set"; //$NON-NLS-1$
	
	/**
	 * Filters applied to every method invocation before the Map/Set declaring-class test in
	 * analyze.
	 */
	private static final IRuleFilter[] MIFILTERS = new IRuleFilter[] {
			new ParameterCountRuleFilter(0, false),
			new ArgumentTypeRuleFilter(URL_CLASS, true)
	};

	public void analyze(AnalysisHistory history) {
		String historyId = history.getHistoryId();
		CodeReviewResource resource = 
			(CodeReviewResource)getProvider().getProperty(historyId, 
														  "codereview.java.resource"); //$NON-NLS-1$
		
		CompilationUnit cu = resource.getResourceCompUnit();
		
		//check variable declaration fragments
		List<ASTNode> vdfList = resource.getTypedNodeList(cu, 
									ASTNode.VARIABLE_DECLARATION_FRAGMENT);
		analyzeFragList(vdfList, resource, history);
		
		//check class instance creations
		List<ASTNode> cicList = resource.getTypedNodeList(cu, 
									ASTNode.CLASS_INSTANCE_CREATION);
		analyzeFragList(cicList, resource, history);
		
		//check method invocations
		List<ASTNode> miList = resource.getTypedNodeList(cu, 
									ASTNode.METHOD_INVOCATION);
		// The loop below reads the same list, so the filters are relied on to narrow miList in
		// place.
		ASTHelper.satisfy(miList, MIFILTERS);
		
		Iterator<ASTNode> miIterator = miList.iterator();
		while(miIterator.hasNext()) {
			MethodInvocation mi = (MethodInvocation)miIterator.next();
			IMethodBinding mb = mi.resolveMethodBinding();
			
			if(mb != null) {
				// getTypeDeclaration maps a parameterized declaring class such as
				// `HashMap<String,URL>` to its generic declaration, so instanceOf can test it
				// against Map or Set.
				ITypeBinding dc = mb.getDeclaringClass().getTypeDeclaration();
				
				if(dc != null && (ASTHelper.instanceOf(dc, MAP_CLASS) 
									|| ASTHelper.instanceOf(dc, SET_CLASS))) {
					resource.generateResultsForASTNode(this, historyId, mi);
				}
			}
		}
	}
	
	
	/**
	 * Handles both variable declaration fragments and class instance creations; each kind resolves
	 * to an ITypeBinding in its own way, and then both go through the same Map/Set and URL test.
	 */
	private void analyzeFragList(List<ASTNode> l, 
								 CodeReviewResource resource,
								 AnalysisHistory history) {
		for(Iterator<ASTNode> it=l.iterator(); it.hasNext();) {
			ITypeBinding tb = null;
			ASTNode node = it.next();
			int nodeType = node.getNodeType();
			
			if(nodeType == ASTNode.VARIABLE_DECLARATION_FRAGMENT) {
				IVariableBinding vb = ((VariableDeclarationFragment)node).resolveBinding();
				
				if(vb != null) { 
					tb = vb.getType();
				}
				
			} else if(nodeType == ASTNode.CLASS_INSTANCE_CREATION) {
				Type t = ((ClassInstanceCreation)node).getType();
				
				if(t != null) {
					tb = t.resolveBinding();
				}
			}
			
			// Only parameterized types are tested, so a raw `Map m` or `new HashMap()` is never
			// reported even if it holds URLs.
			if(tb != null && tb.isParameterizedType()) {
				ITypeBinding td = tb.getTypeDeclaration();
				
				if(ASTHelper.instanceOf(td, MAP_CLASS) 
					|| ASTHelper.instanceOf(td, SET_CLASS)) {
				
					// A type argument matches only when its qualified name is exactly
					// java.net.URL. For `Map<String, URL>` the list is [String, URL], the second
					// entry matches and the loop stops; a wildcard such as `? extends URL` or a
					// URL subclass does not match.
					List<ITypeBinding> paramTypeList = Arrays.asList(tb.getTypeArguments());
					boolean found = false;	
						
					//test whether one of the template types is java.net.URL
					for(Iterator<ITypeBinding> argIterator = paramTypeList.iterator(); 
						argIterator.hasNext() && !found; ) {
							
						if(URL_CLASS.equals(argIterator.next().getQualifiedName())) {
							found = true;
						}
					}
						
					if(found) {
						resource.generateResultsForASTNode(this, history.getHistoryId(), node);
					}
				}
			}
		}
	}
}

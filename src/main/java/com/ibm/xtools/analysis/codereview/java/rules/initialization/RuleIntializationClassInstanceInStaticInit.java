/*
 * Reports every creation of a class's own instance inside one of its static initializers that
 * happens while some static field declared without an initializer is still unassigned. For each
 * type, analyze gathers those fields' bindings with populateFieldList. It then scans each static
 * block's assignments and instance creations: an assignment whose target getBinding resolves to a
 * tracked field removes that field, and a creation of the class's own type is reported while any
 * fields remain. The list is shared by all static blocks of the type, so a field assigned in an
 * earlier block stays removed in later blocks.
 */
package com.ibm.xtools.analysis.codereview.java.rules.initialization;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.IRuleFilter;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.codereview.java.rulefilter.ModifierRuleFilter;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.Assignment;
import org.eclipse.jdt.core.dom.Block;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.CompilationUnit;
import org.eclipse.jdt.core.dom.Expression;
import org.eclipse.jdt.core.dom.FieldAccess;
import org.eclipse.jdt.core.dom.FieldDeclaration;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.ITypeBinding;
import org.eclipse.jdt.core.dom.Initializer;
import org.eclipse.jdt.core.dom.Modifier;
import org.eclipse.jdt.core.dom.Name;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

/**
 * Rule checks if a static block creates an instance of its own class
 * while static fields without initializer are not yet assigned.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class RuleIntializationClassInstanceInStaticInit extends AbstractAnalysisRule
{	
    private final static IRuleFilter STATICFILTER = new ModifierRuleFilter(19, true);
    
    public void analyze(AnalysisHistory history)
    {
    	String historyID = history.getHistoryId();
    	final CodeReviewResource resource =(CodeReviewResource) getProvider().getProperty(
                   historyID, "codereview.java.resource");
    	CompilationUnit cu = resource.getResourceCompUnit();
    	List<ASTNode> tdList = resource.getTypedNodeList(cu, ASTNode.TYPE_DECLARATION);
    	for (Iterator tdIt = tdList.iterator(); tdIt.hasNext();) 
    	{ 
    		TypeDeclaration td = (TypeDeclaration) tdIt.next();
    		// This may be null if the type cannot be resolved; equals below then never matches,
    		// and nothing is reported for this type.
    		ITypeBinding classType = td.resolveBinding();
    		// Extract all static field declarations into a new list
    		List<ASTNode> fdList = resource.getTypedNodeList(td, ASTNode.FIELD_DECLARATION);
    		ASTHelper.satisfy(fdList, STATICFILTER);
    		
    		// Convert to field list
    		List<IBinding> fieldList = populateFieldList(fdList);
    		
    		List<ASTNode> initList= resource.getTypedNodeList(td, ASTNode.INITIALIZER);

    		for (Iterator initIt = initList.iterator(); initIt.hasNext();) 
    		{ 
    			Initializer init = (Initializer) initIt.next();

    			List modList = init.modifiers();
    			boolean isStatic = false;
    			// Java allows only static on an initializer, so reading the first modifier is
    			// enough; an empty list means an instance initializer, which is skipped.
    			if(modList.size() > 0){
    			  isStatic = ((Modifier)modList.get(0)).isStatic();
    			}
    			Block body = init.getBody();

    			if(body != null && isStatic)
    			{
    				// Getting the assignment nodes and class creation nodes inside a static block
    				int[] type = {ASTNode.CLASS_INSTANCE_CREATION, ASTNode.ASSIGNMENT};
    				// Both node kinds come in one list, so assignments and creations are seen in a
    				// single pass in the order getTypedNodeList returns them; that order decides
    				// whether a creation counts as before or after a field's assignment.
    				List<ASTNode> list = resource.getTypedNodeList(init, type);

    				// Once every tracked field is removed the loop stops, so later creations in
    				// this block and in any later block are not reported.
    				for (Iterator itList = list.iterator(); itList.hasNext() && fieldList.size() > 0;) 
    				{
    					ASTNode node = (ASTNode) itList.next();
    					int nodeType = node.getNodeType();
    					if(nodeType == ASTNode.ASSIGNMENT){
    						IBinding b = getBinding(((Assignment)node).getLeftHandSide());
    						if(b != null){
    							// remove takes out one equal binding; a target that is not a
    							// tracked field leaves the list unchanged.
    							fieldList.remove(b);
    						}
    					}
    					else if(nodeType == ASTNode.CLASS_INSTANCE_CREATION){
    						ITypeBinding iType = ((ClassInstanceCreation)node).getType().resolveBinding();
    						if(iType != null && iType.equals(classType))
    							resource.generateResultsForASTNode(this, historyID, node);
    					}
   	  				} // Inner loop
    			}			
   	  		} // Middle loop (static block loop)
   	  	} // Outer loop (typeDeclaration loop)
    }
    

    // Returns the binding of a simple or qualified name, or of the name in a field access such as
    // this.a; any other target, such as an array element, or a null expression gives null.
    private IBinding getBinding(Expression exp)
    {
      	IBinding b = null;
      	if(exp != null){
      		int type = exp.getNodeType();
      		switch (type) {
			case ASTNode.QUALIFIED_NAME:
			case ASTNode.SIMPLE_NAME:
				b = ((Name)exp).resolveBinding();
				break;
			case ASTNode.FIELD_ACCESS:
				b = ((FieldAccess)exp).getName().resolveBinding();
				break;
			}
      	}
     	return b;
    }

    // Returns, in iteration order, the binding of each fragment without an initializer in the
    // given declarations; one declaration can add several, as in static int a, b;.
    private List<IBinding> populateFieldList(List<ASTNode> l)
    {
    	List<IBinding> fieldList = new ArrayList<IBinding>(0);
        for (Iterator it = l.iterator(); it.hasNext();) 
        {
        	FieldDeclaration fd = (FieldDeclaration) it.next();
        	for (Iterator iterFrag = fd.fragments().iterator(); iterFrag.hasNext();) 
        	{
        		VariableDeclarationFragment vdf = (VariableDeclarationFragment) iterFrag.next();
        		if(vdf.getInitializer()==null)
        			fieldList.add(vdf.getName().resolveBinding());
        	}
        }
        return fieldList;
    }
}

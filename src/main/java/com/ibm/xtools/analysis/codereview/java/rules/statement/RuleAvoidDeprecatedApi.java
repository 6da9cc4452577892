/*
 * Reports each use of a deprecated element under the top-level type declarations of the
 * compilation unit. Every simple name beneath such a type is resolved, and names that have no
 * binding or that are declarations are passed over. A deprecated name is reported unless it is the
 * type named in a class instance creation that directly initializes a variable.
 */
package com.ibm.xtools.analysis.codereview.java.rules.statement;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

import java.util.Iterator;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ClassInstanceCreation;
import org.eclipse.jdt.core.dom.IBinding;
import org.eclipse.jdt.core.dom.SimpleName;
import org.eclipse.jdt.core.dom.TypeDeclaration;
import org.eclipse.jdt.core.dom.VariableDeclarationFragment;

public class RuleAvoidDeprecatedApi extends AbstractAnalysisRule
{

    /* (non-Javadoc)
     * @see IAnalysisRule#analyze(AnalysisHistory)
     */
    public void analyze(AnalysisHistory history)
    {
        String historyId = history.getHistoryId();
        CodeReviewResource resource = (CodeReviewResource) getProvider().getProperty(historyId,
                "codereview.java.resource");
        List<ASTNode> listOfTypeDeclarations = resource.getTypedNodeList(resource.getResourceCompUnit(),
                ASTNode.TYPE_DECLARATION);
        Iterator<ASTNode> it = listOfTypeDeclarations.iterator();
        while (it.hasNext())
        {
            TypeDeclaration td = (TypeDeclaration) it.next();
            // A type nested in another is already covered by the enclosing type's deep search.
            if (ASTHelper.isInParentOfType(td, TypeDeclaration.class.getName(), resource.getResourceCompUnit()))
                continue;
            List<ASTNode> listOfSimpleNames = resource.getTypedNodeList(td, ASTNode.SIMPLE_NAME);
            Iterator<ASTNode> nameIt = listOfSimpleNames.iterator();
            while (nameIt.hasNext())
            {
                SimpleName sn = (SimpleName) nameIt.next();
                IBinding binding = sn.resolveBinding();
                // isDeclaration is true for the name being declared, so declaring a deprecated
                // member is not reported, only references to it.
                if ((binding != null) && !sn.isDeclaration())
                {
                    if (binding.isDeprecated())
                    {
                        /*
                         * Do not flag instantiating an object inside a variable declaration.
                         */

                        boolean isInstantiationWithinDeclaration = false;
                        // Example: in Foo f = new Foo(); with Foo deprecated, the Foo after new
                        // has a type node as parent, the ClassInstanceCreation as grandparent and
                        // the fragment as great-grandparent, so it is skipped. The Foo before f
                        // does not have that shape and is still reported.
                        ASTNode parent = sn.getParent();
                        if (parent != null)
                        {
                            ASTNode grandparent = parent.getParent();
                            if (grandparent != null)
                            {
                                ASTNode greatGrandparent = grandparent.getParent();
                                if (greatGrandparent != null)
                                {
                                    // Only this exact depth matches, so a creation passed as an
                                    // argument, returned, or assigned in a separate statement such
                                    // as x = new Foo() is reported.
                                    if ((grandparent instanceof ClassInstanceCreation)
                                            && (greatGrandparent instanceof VariableDeclarationFragment))
                                    {
                                        isInstantiationWithinDeclaration = true;
                                    }
                                }
                            }
                        }

                        if (!isInstantiationWithinDeclaration)
                        {
                            resource.generateResultsForASTNode(this, historyId, sn);
                        }
                    }
                }
            }
        }
    }
}

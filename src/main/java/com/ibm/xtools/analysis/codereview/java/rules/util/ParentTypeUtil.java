package com.ibm.xtools.analysis.codereview.java.rules.util;

import org.eclipse.jdt.core.dom.ITypeBinding;

/**
 *  This is utility class that let's you determine if type inherits or implements particular classes
 * by looping through ITypeBinding hierarchy.
 * 
 */
public final class ParentTypeUtil {
    private ParentTypeUtil() {
        // do nothing
    }

    /**
     * Return true if childTypeBinding inherits from parentTypeName. Note that
     * this function will not return true if childTypeBinding implements
     * parentTypeName, just inherits.
     * 
     * @param childTypeBinding
     *            ITypeBinding of child type.
     * @param parentTypeName
     *            Fully qualified type name of potential parent class.
     * @return true only if childTypeBinding inherits from parentTypeName
     */
    public static boolean isChildOfType(ITypeBinding childTypeBinding,
            String parentTypeName) {
        boolean retValue = false;
        // Walk up child's inherited types
        ITypeBinding superType = childTypeBinding;
        // The walk starts at the child itself, so a type matches its own name, and a null binding
        // gives false. Only the superclass chain is followed, never interfaces. Names are compared
        // without type arguments, so ArrayList<String> inherits from java.util.AbstractList.
        while (superType != null && !retValue) {
            if (parentTypeName.equals(superType.getErasure().getQualifiedName())) {
                retValue = true;
            }
            // The walk ends once getSuperclass returns null.
            superType = superType.getSuperclass();
        }
        return retValue;
    }

    /**
     * Return true if childTypeBinding implements or extends parentInterface
     * 
     * @param childTypeBinding
     *            ITypeBinding of child type.
     * @param parentInterfaceName
     *            Fully qualified type name of potential parent class.
     * @return true only if childTypeBinding implements or extends
     *         parentInterface
     */
    public static boolean isChildOfInterface(ITypeBinding childTypeBinding,
            String parentInterfaceName) {
        ITypeBinding superType = childTypeBinding;
        boolean retValue = false;
        // For each class in the superclass chain, only the interfaces it lists directly are
        // compared. Interfaces those interfaces extend are not visited.
        while (superType != null && !retValue) {
            ITypeBinding interfaceBinding[] = superType.getInterfaces();
            // This stops at the first match.
            for (int i = 0, n = interfaceBinding.length; i < n && !retValue; i++) {
                if (parentInterfaceName.equals(interfaceBinding[i]
                        .getErasure().getQualifiedName())) {
                    retValue = true;
                }
            }
            // Check to see if superType implements this interface
            superType = superType.getSuperclass();
        }
        return retValue;
    }
}

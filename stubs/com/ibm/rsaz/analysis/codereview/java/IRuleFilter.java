/*
 * Stand-in for the analysis host's IRuleFilter: the host itself cannot be had, and this file
 * holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java;

import org.eclipse.jdt.core.dom.ASTNode;

/** Decides whether a node is kept by ASTHelper.satisfy. */
public interface IRuleFilter {
	boolean satisfy(ASTNode node);
}

package com.ibm.xtools.analysis.codereview.java.rules;

/**
 * Simple class to contain constants for the copyright message.
 * 
 */
public class CopyRight {
	/**
	 * The copyright message.
	 */
	public static final transient String IBMCopyRight = "\uFFFD Copyright Example Vendor Ltd. 2005, 2017. All rights reserved."; //$NON-NLS-1$
}

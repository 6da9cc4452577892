/*
 * Stand-in for the analysis host's Log: the host itself cannot be had, and this file holds
 * only what the rules call.
 */
package com.ibm.rsaz.analysis.core.logging;

/** Reports problems to standard error. */
public final class Log {
	private Log() {
	}

	public static void severe(String message, Throwable t) {
		System.err.println("SEVERE: " + message + (t == null ? "" : ": " + t)); //$NON-NLS-1$ //$NON-NLS-2$
	}
}

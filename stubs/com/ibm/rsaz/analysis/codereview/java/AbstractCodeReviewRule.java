/*
 * Stand-in for the analysis host's AbstractCodeReviewRule: the host itself cannot be had, and
 * this file holds only what the rules call.
 */
package com.ibm.rsaz.analysis.codereview.java;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/** A rule that is handed the history's resource instead of looking it up. */
public abstract class AbstractCodeReviewRule extends AbstractAnalysisRule {

	public void analyze(AnalysisHistory history) {
		analyze(history, (CodeReviewResource) getProvider().getProperty(history.getHistoryId(),
				"codereview.java.resource")); //$NON-NLS-1$
	}

	public abstract void analyze(AnalysisHistory history, CodeReviewResource resource);
}

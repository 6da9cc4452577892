/*
 * Stand-in for the analysis host's AnalysisHistory: the host itself cannot be had, and this
 * file holds only what the rules and the example host call.
 */
package com.ibm.rsaz.analysis.core.history;

/** One analysis run, known to the rules by its id. */
public class AnalysisHistory {
	private final String historyId;

	public AnalysisHistory(String historyId) {
		this.historyId = historyId;
	}

	public String getHistoryId() {
		return historyId;
	}
}

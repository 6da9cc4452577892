/*
 * Stand-in for the analysis host's AbstractAnalysisRule: the host itself cannot be had, and
 * this file holds only what the rules call, plus the setters the example host needs.
 */
package com.ibm.rsaz.analysis.core.rule;

import java.util.HashMap;
import java.util.Map;

import com.ibm.rsaz.analysis.core.history.AnalysisHistory;

/** A rule that the host creates with its no-arg constructor and calls with analyze(history). */
public abstract class AbstractAnalysisRule {

	/** Holds the properties of each history, such as the resource under analysis. */
	public static class Provider {
		private final Map<String, Map<String, Object>> properties = new HashMap<String, Map<String, Object>>();

		public Object getProperty(String historyId, String key) {
			Map<String, Object> map = properties.get(historyId);
			return map == null ? null : map.get(key);
		}

		public void setProperty(String historyId, String key, Object value) {
			properties.computeIfAbsent(historyId, k -> new HashMap<String, Object>()).put(key, value);
		}
	}

	/** A rule parameter as the user configured it; its value is null when unset. */
	public static class Parameter {
		private final String value;

		public Parameter(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private Provider provider;
	private final Map<String, String> parameters = new HashMap<String, String>();

	public abstract void analyze(AnalysisHistory history);

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}

	public Parameter getParameter(String name) {
		return new Parameter(parameters.get(name));
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}
}

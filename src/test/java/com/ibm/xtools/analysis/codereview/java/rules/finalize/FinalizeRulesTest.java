/*
 * Tests five finalize rules, each on one or two small sources.
 */
package com.ibm.xtools.analysis.codereview.java.rules.finalize;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class FinalizeRulesTest {

	@Test
	public void alwaysCallSuperFinalizeMethod() throws Exception {
		// A's finalize lacks super.finalize() and is expected; B's calls it.
		assertEquals(Arrays.asList("A.java:2: RuleAlwaysCallSuperFinalizeMethod: finalize"),
				run("finalize.RuleAlwaysCallSuperFinalizeMethod", "class A {\n protected void finalize() { int x = 1; }\n}\n"
						+ "class B {\n protected void finalize() throws Throwable { super.finalize(); }\n}\n"));
	}

	@Test
	public void neverHaveEmptyFinalizeMethod() throws Exception {
		// Only the empty body is expected; a body with a statement is not.
		assertEquals(Arrays.asList("A.java:2: RuleNeverHaveEmptyFinalizeMethod: finalize"),
				run("finalize.RuleNeverHaveEmptyFinalizeMethod", "class A {\n protected void finalize() {}\n}\n"
						+ "class B {\n protected void finalize() { int x = 1; }\n}\n"));
	}

	@Test
	public void neverHaveUnnecessaryFinalizeMethod() throws Exception {
		// A body of just super.finalize() is expected; the extra work in B and the try/finally in
		// C are not.
		assertEquals(Arrays.asList("A.java:2: RuleNeverHaveUnnecessaryFinalizeMethod: finalize"),
				run("finalize.RuleNeverHaveUnnecessaryFinalizeMethod", "class A {\n protected void finalize() throws Throwable"
						+ " { super.finalize(); }\n}\nclass B {\n protected void finalize() throws Throwable"
						+ " { super.finalize(); int x = 1; }\n}\nclass C {\n protected void finalize() throws Throwable"
						+ " { try { close(); } finally { super.finalize(); } }\n void close() {}\n}\n"));
		assertEquals(Arrays.asList("I.java:5: RuleNeverHaveUnnecessaryFinalizeMethod: finalize"), run("finalize.RuleNeverHaveUnnecessaryFinalizeMethod",
				"interface I {\n void finalize() throws Throwable;\n}\nclass J {\n protected void finalize() throws Throwable { super.finalize(); }\n}\n"));
	}

	@Test
	public void neverInvokeFinalizeMethod() throws Exception {
		// Only the no-argument this.finalize() is expected; the call to the finalize(int) overload
		// is not.
		assertEquals(Arrays.asList("A.java:3: RuleNeverInvokeFinalizeMethod: this.finalize()"),
				run("finalize.RuleNeverInvokeFinalizeMethod", "class A {\n void f() throws Throwable {\n  this.finalize();\n"
						+ "  finalize(1);\n }\n void finalize(int n) {}\n}\n"));
	}

	@Test
	public void neverOverloadFinalizeMethod() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleNeverOverloadFinalizeMethod: finalize",
				"A.java:4: RuleNeverOverloadFinalizeMethod: finalize"),
				run("finalize.RuleNeverOverloadFinalizeMethod", "class A {\n protected void finalize() {}\n"
						+ " void finalize(int n) {}\n int finalize(long n) { return 0; }\n}\n"));
	}
}

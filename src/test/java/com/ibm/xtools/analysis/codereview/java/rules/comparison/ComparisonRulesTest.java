/*
 * Tests three comparison rules, each on one small class.
 */
package com.ibm.xtools.analysis.codereview.java.rules.comparison;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ComparisonRulesTest {

	@Test
	public void compareArrays() throws Exception {
		// Operands sit on separate lines, so each finding shows whether the array was the receiver
		// or the argument; String.equals(String) is not expected.
		assertEquals(Arrays.asList("A.java:3: RuleCompareArrays: a.equals(b)", "A.java:4: RuleCompareArrays: s.equals(a)"),
				run("comparison.RuleCompareArrays", "class A {\n boolean f(int[] a, int[] b, String s, String t) {\n"
						+ "  return a.equals(b)\n   || s.equals(a)\n   || s.equals(t);\n }\n}\n"));
	}

	@Test
	public void comparisonString() throws Exception {
		// Only the String comparisons against another String or a literal are expected, not the
		// null check or the int test.
		assertEquals(Arrays.asList("A.java:3: RuleComparisonString: s == t", "A.java:4: RuleComparisonString: s != \"a\""),
				run("comparison.RuleComparisonString", "class A {\n boolean f(String s, String t, int i) {\n"
						+ "  return s == t\n   && s != \"a\"\n   && s != null && i == 1;\n }\n}\n"));
	}

	@Test
	public void equalsMethodName() throws Exception {
		// Only the concrete equal(Object) is expected; equals and the abstract equal(String) are
		// not.
		assertEquals(Arrays.asList("A.java:2: RuleEqualsMethodName: equal"), run("comparison.RuleEqualsMethodName",
				"abstract class A {\n boolean equal(Object o) { return true; }\n boolean equals(Object o) { return true; }\n"
						+ " abstract boolean equal(String s);\n}\n"));
	}
}

/*
 * Checks ten string rules by running each on a short class and comparing the ordered findings.
 * Each source pairs a reported call with a close variant that must not be reported.
 */
package com.ibm.xtools.analysis.codereview.java.rules.string;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StringRulesTest {

	@Test
	public void alwaysUseStringTokenizerForStringParsing() throws Exception {
		// substring and indexOf are reported inside a while or for loop body. indexOf in g,
		// outside any loop, is not, and neither is s.length() in the while condition.
		assertEquals(Arrays.asList("A.java:3: RuleAlwaysUseStringTokenizerForStringParsing: s.substring(1)",
				"A.java:4: RuleAlwaysUseStringTokenizerForStringParsing: s.indexOf(\",\")"),
				run("string.RuleAlwaysUseStringTokenizerForStringParsing", "class A {\n void f(String s) {\n"
						+ "  while (s.length() > 0) s = s.substring(1);\n  for (;;) s.indexOf(\",\");\n }\n"
						+ " int g(String s) { return s.indexOf(\"x\"); }\n}\n"));
	}

	@Test
	public void avoidArrayToString() throws Exception {
		// toString() on an int array is reported; on an Object it is not.
		assertEquals(Arrays.asList("A.java:2: RuleAvoidArrayToString: a.toString()"), run("string.RuleAvoidArrayToString",
				"class A {\n String f(int[] a, Object o) { return a.toString() + o.toString(); }\n}\n"));
	}

	@Test
	public void avoidBoxedPrimitiveToString() throws Exception {
		// toString() on a newly created Integer is reported; on an Integer parameter it is not.
		assertEquals(Arrays.asList("A.java:2: RuleAvoidBoxedPrimitiveToString: new Integer(5).toString()"),
				run("string.RuleAvoidBoxedPrimitiveToString",
						"class A {\n String f(Integer i) { return new Integer(5).toString() + i.toString(); }\n}\n"));
	}

	@Test
	public void avoidCheckIndexOfPositive() throws Exception {
		// indexOf tested with > 0, or with 0 <= in reversed order, is reported; the < 0 test is
		// not.
		assertEquals(Arrays.asList("A.java:2: RuleAvoidCheckIndexOfPositive: s.indexOf(\"x\") > 0",
				"A.java:2: RuleAvoidCheckIndexOfPositive: 0 <= s.indexOf(\"y\")"), run("string.RuleAvoidCheckIndexOfPositive",
				"class A {\n boolean f(String s) { return s.indexOf(\"x\") > 0 || 0 <= s.indexOf(\"y\") || s.indexOf(\"z\") < 0; }\n}\n"));
	}

	@Test
	public void avoidReplaceDot() throws Exception {
		// replaceAll with the unescaped "." pattern is reported by its literal; the escaped
		// pattern in replaceFirst is not.
		assertEquals(Arrays.asList("A.java:2: RuleAvoidReplaceDot: \".\""), run("string.RuleAvoidReplaceDot",
				"class A {\n String f(String s) { return s.replaceAll(\".\", \"/\") + s.replaceFirst(\"\\\\.\", \"/\"); }\n}\n"));
	}

	@Test
	public void avoidSubStringZero() throws Exception {
		// substring(0) is reported; substring(0, 2) is not.
		assertEquals(Arrays.asList("A.java:2: RuleAvoidSubStringZero: s.substring(0)"), run("string.RuleAvoidSubStringZero",
				"class A {\n String f(String s) { return s.substring(0) + s.substring(0, 2); }\n}\n"));
	}

	@Test
	public void neverCalltoStringOnStringObjects() throws Exception {
		// toString() on the String is reported; on the Object it is not.
		assertEquals(Arrays.asList("A.java:2: RuleNeverCalltoStringOnStringObjects: s.toString()"),
				run("string.RuleNeverCalltoStringOnStringObjects",
						"class A {\n String f(String s, Object o) { return s.toString() + o.toString(); }\n}\n"));
	}

	@Test
	public void stringUseLocale() throws Exception {
		// toUpperCase and String.format without a Locale argument are reported, whatever the
		// number of format arguments; the calls passing Locale.ROOT are not.
		assertEquals(Arrays.asList("A.java:3: RuleStringUseLocale: s.toUpperCase()", "A.java:4: RuleStringUseLocale: String.format(\"%d\", n)",
				"A.java:5: RuleStringUseLocale: String.format(\"%s-%s\", s, s)"),
				run("string.RuleStringUseLocale", "class A {\n void f(String s, int n) {\n  s.toUpperCase(); s.toLowerCase(java.util.Locale.ROOT);\n"
						+ "  String.format(\"%d\", n); String.format(java.util.Locale.ROOT, \"%d\", n);\n"
						+ "  String.format(\"%s-%s\", s, s); String.format(java.util.Locale.ROOT, \"x\");\n }\n}\n"));
	}

	@Test
	public void useStringBufferForNonConstant() throws Exception {
		// Only += with a string literal is reported; the int compound assignment and s = s + n are
		// not.
		assertEquals(Arrays.asList("A.java:2: RuleUseStringBufferForNonConstant: s += \"x\""),
				run("string.RuleUseStringBufferForNonConstant", "class A {\n void f(String s, int n) { s += \"x\"; n += 1; s = s + n; }\n}\n"));
	}

	@Test
	public void useStringForConstant() throws Exception {
		assertEquals(Arrays.asList("A.java:4: RuleUseStringForConstant: l = new StringBuffer(\"c\")",
				"A.java:6: RuleUseStringForConstant: n = null", "A.java:2: RuleUseStringForConstant: f = new StringBuffer(\"a\")"),
				run("string.RuleUseStringForConstant",
				"class A {\n StringBuffer f = new StringBuffer(\"a\"), g = new StringBuffer();\n String h() {\n"
						+ "  StringBuffer l = new StringBuffer(\"c\"), m = new StringBuffer();\n  m.append(1); g.setLength(0);\n"
						+ "  class L { void k() { StringBuffer n = null; } }\n  return l.toString() + f;\n }\n}\n"));
	}
}

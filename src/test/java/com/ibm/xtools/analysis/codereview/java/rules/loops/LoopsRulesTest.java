/*
 * Runs six loop rules on small Java sources held in strings, through the shared run helper, and
 * compares the findings with exact lists. Each finding is the file name, line, rule name and
 * flagged text, and the list order matters. Expected entries therefore follow the order that run
 * reports them, which is not always line order.
 */
package com.ibm.xtools.analysis.codereview.java.rules.loops;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class LoopsRulesTest {

	@Test
	public void avoidUsingEnumeration() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleAvoidUsingEnumeration: e = v.elements()", "A.java:4: RuleAvoidUsingEnumeration: g = v.elements()"),
				run("loops.RuleAvoidUsingEnumeration", "class A {\n void f(java.util.Vector<String> v) {\n  java.util.Enumeration e = v.elements();\n"
						+ "  java.util.Enumeration<String> g = v.elements();\n  Object o = v;\n }\n}\n"));
	}

	@Test
	public void avoidUsingLoopsToCopyArrays() throws Exception {
		// Element-by-element copies are reported whether the body is a bare statement or a braced
		// one with a parenthesized source; the loop that stores the constant 0 is not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidUsingLoopsToCopyArrays: for (int i = 0; i < 2; i++) b[i] = a[i];",
				"A.java:4: RuleAvoidUsingLoopsToCopyArrays: for (int i = 0; i < 2; i++) { b[i] = (a[i]); }"),
				run("loops.RuleAvoidUsingLoopsToCopyArrays", "class A {\n void f(int[] a, int[] b) {\n"
						+ "  for (int i = 0; i < 2; i++) b[i] = a[i];\n  for (int i = 0; i < 2; i++) { b[i] = (a[i]); }\n"
						+ "  for (int i = 0; i < 2; i++) { b[i] = 0; }\n }\n}\n"));
	}

	@Test
	public void loopCallListContains() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleLoopCallListContains: l.contains(s)", "A.java:6: RuleLoopCallListContains: l.contains(s)",
				"A.java:4: RuleLoopCallListContains: l.contains(0)"),
				run("loops.RuleLoopCallListContains", "class A {\n void f(java.util.List l, java.util.Set t, String[] a) {\n"
						+ "  for (String s : a) if (l.contains(s) || t.contains(s)) { }\n  while (l.contains(0)) { }\n"
						+ "  l.contains(1);\n  for (String s : a) while (l.contains(s)) { }\n }\n}\n"));
	}

	@Test
	public void loopMethodInvocationInCondition() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleLoopMethodInvocationInCondition: l.isEmpty()",
				"A.java:6: RuleLoopMethodInvocationInCondition: l.stream().anyMatch(x -> { while (l.isEmpty()) { } return true; })",
				"A.java:6: RuleLoopMethodInvocationInCondition: l.stream()", "A.java:6: RuleLoopMethodInvocationInCondition: l.isEmpty()",
				"A.java:4: RuleLoopMethodInvocationInCondition: l.size()"),
				run("loops.RuleLoopMethodInvocationInCondition", "class A {\n void f(java.util.List l, java.util.Iterator i, int n) {\n"
						+ "  while (l.isEmpty()) { }\n  do { } while (n < l.size());\n  while (i.hasNext()) { }\n"
						+ "  while (l.stream().anyMatch(x -> { while (l.isEmpty()) { } return true; })) { }\n }\n}\n"));
	}

	@Test
	public void loopsControlNested() throws Exception {
		assertEquals(Arrays.asList("A.java:5: RuleLoopsControlNested: i", "A.java:7: RuleLoopsControlNested: k"), run("loops.RuleLoopsControlNested",
				"class A {\n void f(int i, int j) {\n  for (i = 0; i < 2; i++)\n   for (j = 0; j < 2; j++)\n    for (i = 0; i < 2; i++) { }\n"
						+ "  for (j = 0; j < 2; j++) { }\n  new Object() { int k; void g() { for (k = 0; k < 2; k++) for (k = 0; k < 1; k++) { } } };\n"
						+ " }\n}\n"));
	}

	@Test
	public void replaceWhileWithFor() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleReplaceWhileWithFor: while (n > 0) n--;"), run("loops.RuleReplaceWhileWithFor",
				"class A {\n void f(int n) {\n  while (n > 0) n--;\n  do n++; while (n < 2);\n }\n}\n"));
	}
}

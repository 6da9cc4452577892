/*
 * Checks six speed rules by running each on a short class and comparing the ordered findings. Two
 * tests run their rule twice on different sources to cover more cases without mixing their line
 * numbers.
 */
package com.ibm.xtools.analysis.codereview.java.rules.performance.speed;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SpeedRulesTest {

	@Test
	public void avoidConstantsInLoop() throws Exception {
		// Inside the loop, the constant local k and the new Object o are reported, but not the
		// array store, y = 3 or the conditional y = i. In the anonymous class, p inside two nested
		// while loops is reported only once.
		assertEquals(Arrays.asList("C.java:5: RuleAvoidConstantsInLoop: k = 1", "C.java:8: RuleAvoidConstantsInLoop: o", "C.java:10: RuleAvoidConstantsInLoop: p"),
				run("performance.speed.RuleAvoidConstantsInLoop", "class C {\n void f(int n, int[] a) {\n  int y;\n  for (int i = 0; i < n; i++) {\n"
						+ "   int k = 1; a[i] = 0;\n   y = 3;\n   if (i > 0) y = i;\n   Object o = new Object();\n  }\n"
						+ "  new Object() { void g() { while (n > 0) { while (n > 1) { Object p = new Object(); } } } };\n }\n}\n"));
		// In a for-each loop the literal c = 2 is reported. Neither len, taken from the loop
		// variable, nor the compound t += 1 is reported.
		assertEquals(Arrays.asList("D.java:4: RuleAvoidConstantsInLoop: c = 2"), run("performance.speed.RuleAvoidConstantsInLoop",
				"class D {\n void f(java.util.List<String> l, int t) {\n  for (String s : l) {\n   int len = s.length(); int c = 2;\n   t += 1;\n  }\n }\n}\n"));
	}

	@Test
	public void avoidMapSetWithUrl() throws Exception {
		// The URL-keyed Set field is reported by name at its declaration and again at its add
		// call; the List of URLs is not.
		assertEquals(Arrays.asList("M.java:2: RuleAvoidMapSetWithUrl: s", "M.java:4: RuleAvoidMapSetWithUrl: s.add(u)"),
				run("performance.speed.RuleAvoidMapSetWithUrl", "class M {\n java.util.Set<java.net.URL> s;\n java.util.List<java.net.URL> l;\n"
						+ " void f(java.net.URL u) { s.add(u); l.add(u); }\n}\n"));
	}

	@Test
	public void avoidNewGetClass() throws Exception {
		// getClass() on a freshly created object is reported; the unqualified getClass() is not.
		assertEquals(Arrays.asList("G.java:2: RuleAvoidNewGetClass: (new Object()).getClass()"), run("performance.speed.RuleAvoidNewGetClass",
				"class G {\n Object a = (new Object()).getClass();\n Object b = getClass();\n}\n"));
	}

	@Test
	public void avoidStringEqualsBlank() throws Exception {
		// equals with an empty literal argument is reported, even when parenthesized; the reversed
		// "".equals(s) and equals("x") are not.
		assertEquals(Arrays.asList("E.java:2: RuleAvoidStringEqualsBlank: s.equals(\"\")", "E.java:3: RuleAvoidStringEqualsBlank: s.equals((\"\"))"),
				run("performance.speed.RuleAvoidStringEqualsBlank",
						"class E {\n boolean a(String s) { return s.equals(\"\"); }\n boolean b(String s) { return s.equals((\"\")); }\n"
								+ " boolean c(String s) { return \"\".equals(s) || s.equals(\"x\"); }\n}\n"));
	}

	@Test
	public void avoidURLEqualsHashCode() throws Exception {
		// equals and hashCode called on a URL are reported; hashCode on its toString() result is
		// not.
		assertEquals(Arrays.asList("U.java:2: RuleAvoidURLEqualsHashCode: u.equals(u)", "U.java:3: RuleAvoidURLEqualsHashCode: u.hashCode()"),
				run("performance.speed.RuleAvoidURLEqualsHashCode", "class U {\n boolean a(java.net.URL u) { return u.equals(u); }\n"
						+ " int b(java.net.URL u) { return u.hashCode() + u.toString().hashCode(); }\n}\n"));
	}

	@Test
	public void statementSameMethodInvocation() throws Exception {
		assertEquals(Arrays.asList("P.java:4: RuleStatementSameMethodInvocation: a.getA()", "P.java:5: RuleStatementSameMethodInvocation: a.getA()",
				"P.java:11: RuleStatementSameMethodInvocation: getA()", "P.java:11: RuleStatementSameMethodInvocation: getA()",
				"P.java:6: RuleStatementSameMethodInvocation: b.getA()", "P.java:6: RuleStatementSameMethodInvocation: b.getA()"),
				run("performance.speed.RuleStatementSameMethodInvocation", "class P {\n int getA() { return 1; }\n void f(P a) {\n  int x = a.getA();\n"
						+ "  int y = a.getA();\n  class L { int h(P b) { return b.getA() + b.getA(); } }\n }\n"
						+ " class In {\n  void g(P a) { int z = a.getA(); }\n }\n int h() { return getA() + getA(); }\n}\n"));
		// Only the repeated a() receiver is reported; the chained b calls differ in argument and
		// are not.
		assertEquals(Arrays.asList("Q.java:5: RuleStatementSameMethodInvocation: a()", "Q.java:6: RuleStatementSameMethodInvocation: a()"),
				run("performance.speed.RuleStatementSameMethodInvocation",
						"class Q {\n Q a() { return this; }\n int b(int x) { return x; }\n void f() {\n  int x = a().b(1);\n  int y = a().b(2);\n }\n}\n"));
	}
}

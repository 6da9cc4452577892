/*
 * Checks fourteen more statement rules by running each on an inline class and comparing the
 * findings in order. Several expected lists are out of line order, which fixes the order in which
 * the runner reports nested and local classes.
 */
package com.ibm.xtools.analysis.codereview.java.rules.statement;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StatementRulesTest {

	@Test
	public void alwaysCheckMethodValue() throws Exception {
		// With INCLUDE_MAP=true, the discarded results of n() and of Map-returning m() are
		// reported. The discarded String from s() and the assigned n() are not.
		assertEquals(Arrays.asList("A.java:7: RuleAlwaysCheckMethodValue: n()", "A.java:9: RuleAlwaysCheckMethodValue: m()"),
				run("statement.RuleAlwaysCheckMethodValue", "import java.util.*;\nclass A {\n int n() { return 1; }\n"
						+ " String s() { return \"\"; }\n Map<?, ?> m() { return null; }\n void f() {\n  n();\n  s();\n  m();\n"
						+ "  int x = n();\n }\n}\n", "INCLUDE_MAP=true"));
	}

	@Test
	public void alwaysHaveOnlyOneReturn() throws Exception {
		// Methods are reported by name: two for having two returns, and zero, in nested class B,
		// for having none. The return inside one's anonymous class does not make one a finding.
		assertEquals(Arrays.asList("A.java:3: RuleAlwaysHaveOnlyOneReturn: two", "A.java:4: RuleAlwaysHaveOnlyOneReturn: zero"),
				run("statement.RuleAlwaysHaveOnlyOneReturn", "class A {\n int one() { new Object() { int h() { return 0; } }; return 1; }\n"
						+ " int two(int a) { if (a > 0) return 1; return 2; }\n class B { int zero() { throw new Error(); } }\n}\n"));
	}

	@Test
	public void alwaysWriteOneStatementPerLine() throws Exception {
		assertEquals(Arrays.asList("A.java:2: RuleAlwaysWriteOneStatementPerLine: int a;",
				"A.java:4: RuleAlwaysWriteOneStatementPerLine: x++;"), run("statement.RuleAlwaysWriteOneStatementPerLine",
				"class A {\n int a; int b;\n void f(int x) {\n  x++; x++; x++;\n  x--;\n }\n}\n"));
	}

	@Test
	public void avoidAddingContainerToItself() throws Exception {
		assertEquals(Arrays.asList("A.java:4: RuleAvoidAddingContainerToItself: l", "A.java:5: RuleAvoidAddingContainerToItself: m",
				"A.java:11: RuleAvoidAddingContainerToItself: t", "A.java:11: RuleAvoidAddingContainerToItself: o.t"),
				run("statement.RuleAvoidAddingContainerToItself", "import java.util.*;\nclass A {\n"
						+ " void f(List<Object> l, Map<Object, Object> m) {\n  l.add(l);\n  m.put(1, (m));\n  l.add(m);\n }\n"
						+ " List<Object> t;\n void g(A o) {\n  t.add(o.t); o.t.add(this.t);\n  this.t.add(t); o.t.add(o.t);\n }\n}\n"));
	}

	@Test
	public void avoidAssignVarToItself() throws Exception {
		// Self-assignment is reported with a parenthesized right side and with this-qualified
		// fields; f = g is not.
		assertEquals(Arrays.asList("A.java:4: RuleAvoidAssignVarToItself: f = (f)",
				"A.java:5: RuleAvoidAssignVarToItself: this.g = this.g"), run("statement.RuleAvoidAssignVarToItself",
				"class A {\n int f, g;\n void h() {\n  f = (f);\n  this.g = this.g;\n  f = g;\n }\n}\n"));
	}

	@Test
	public void avoidCallingSetsizeInComponnetresized() throws Exception {
		// setSize is reported only inside methods named componentResized, including one in an
		// anonymous class; the call in other is not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidCallingSetsizeInComponnetresized: setSize(1, 2)",
				"A.java:5: RuleAvoidCallingSetsizeInComponnetresized: setSize(5, 6)"),
				run("statement.RuleAvoidCallingSetsizeInComponnetresized", "class A {\n void setSize(int w, int h) {}\n"
						+ " void componentResized(Object e) { setSize(1, 2); }\n void other() { setSize(3, 4); }\n"
						+ " void componentResized() { new Object() { void componentResized() { setSize(5, 6); } }; }\n}\n"));
	}

	@Test
	public void avoidComparingFloatPoints() throws Exception {
		// == and != are reported when one operand is double or float, with the literal on either
		// side; the int comparison is not.
		assertEquals(Arrays.asList("A.java:2: RuleAvoidComparingFloatPoints: d == 0", "A.java:2: RuleAvoidComparingFloatPoints: 1 != g"),
				run("statement.RuleAvoidComparingFloatPoints",
						"class A {\n boolean f(double d, float g, int i) { return d == 0 || 1 != g || i == 1; }\n}\n"));
	}

	@Test
	public void avoidContinueStatement() throws Exception {
		// Both the unlabeled and the labeled continue are reported.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidContinueStatement: continue;", "A.java:3: RuleAvoidContinueStatement: continue a;"),
				run("statement.RuleAvoidContinueStatement",
						"class A {\n void f() {\n  a: for (int i = 0; i < 2; i++) { if (i == 0) continue; continue a; }\n }\n}\n"));
	}

	@Test
	public void avoidDeadStore() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleAvoidDeadStore: a = 1", "A.java:7: RuleAvoidDeadStore: b = 2",
				"A.java:6: RuleAvoidDeadStore: q = 1"), run("statement.RuleAvoidDeadStore", "class A {\n int f(int p) {\n"
						+ "  int a = 1;\n  int b = p;\n  b = b + 1;\n  new Runnable() { public void run() { int q = 1; } };\n"
						+ "  new Object() { void g() { int b; b = 2; } };\n  return b;\n }\n}\n"));
	}

	@Test
	public void avoidDeprecatedApi() throws Exception {
		// Calls to the @Deprecated method are reported by its name, also from nested class B;
		// toString() is not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidDeprecatedApi: o", "A.java:4: RuleAvoidDeprecatedApi: o"),
				run("statement.RuleAvoidDeprecatedApi", "class A {\n @Deprecated void o() {}\n void f() { o(); toString(); }\n"
						+ " class B { void g() { o(); } }\n}\n"));
	}

	@Test
	public void avoidDoWhileStatement() throws Exception {
		// Only the do-while is reported, by its whole statement text.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidDoWhileStatement: do x--; while (x > 0);"),
				run("statement.RuleAvoidDoWhileStatement",
						"class A {\n void f(int x) {\n  do x--; while (x > 0);\n  while (x < 0) x++;\n }\n}\n"));
	}

	@Test
	public void avoidInvokingNextInHasNext() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleAvoidInvokingNextInHasNext: next()", "A.java:5: RuleAvoidInvokingNextInHasNext: next()",
				"A.java:4: RuleAvoidInvokingNextInHasNext: next()"),
				run("statement.RuleAvoidInvokingNextInHasNext", "import java.util.Iterator;\n"
						+ "abstract class A implements Iterator<Object> {\n public boolean hasNext() { return next() != null; }\n"
						+ " abstract class B implements Iterator<Object> { public boolean hasNext() { return next() != null; } }\n"
						+ " boolean hasNext(int k) { abstract class L implements Iterator<Object> { public boolean hasNext() { return next() != null; } } return false; }\n}\n"
						+ "abstract class C { boolean hasNext() { return next(); } abstract boolean next(); }\n"));
	}

	@Test
	public void avoidLabelStatement() throws Exception {
		// Only the labeled statement is reported, with its full text.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidLabelStatement: a: while (k > 0) { k--; break a; }"),
				run("statement.RuleAvoidLabelStatement",
						"class A {\n void f(int k) {\n  a: while (k > 0) { k--; break a; }\n  while (k < 0) k++;\n }\n}\n"));
	}

	@Test
	public void avoidLabelsInSwitchStatement() throws Exception {
		// A label inside a switch is reported even two switches deep; label a outside any switch
		// is not.
		assertEquals(Arrays.asList("A.java:4: RuleAvoidLabelsInSwitchStatement: b: k++;"),
				run("statement.RuleAvoidLabelsInSwitchStatement",
						"class A {\n void f(int k) {\n  a: k++;\n  switch (k) { case 1: switch (k) { default: b: k++; } }\n }\n}\n"));
	}
}

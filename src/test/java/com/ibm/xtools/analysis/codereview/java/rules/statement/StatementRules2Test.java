/*
 * Checks fourteen statement-level rules, each run on an inline class with the findings compared in
 * order. Some tests pass a third "KEY=value" string that selects rule behaviour. The import test
 * uses it to get opposite results from the same source.
 */
package com.ibm.xtools.analysis.codereview.java.rules.statement;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class StatementRules2Test {

	@Test
	public void avoidOverwrittenIncrement() throws Exception {
		// Assigning a variable its own post- or pre-increment is reported, also inside an
		// anonymous class; x = y++ is not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidOverwrittenIncrement: x = x++",
				"A.java:4: RuleAvoidOverwrittenIncrement: y = --y", "A.java:6: RuleAvoidOverwrittenIncrement: z = z++"),
				run("statement.RuleAvoidOverwrittenIncrement", "class A {\n void f(int x, int y) {\n  x = x++;\n  y = --y;\n"
						+ "  x = y++;\n  new Object() { void g(int z) { z = z++; } };\n }\n}\n"));
	}

	@Test
	public void avoidRepeatAssignments() throws Exception {
		assertEquals(Arrays.asList("A.java:4: RuleAvoidRepeatAssignments: a = 1",
				"A.java:9: RuleAvoidRepeatAssignments: b = 2", "A.java:10: RuleAvoidRepeatAssignments: b = 2",
				"A.java:11: RuleAvoidRepeatAssignments: e = 0"), run("statement.RuleAvoidRepeatAssignments",
				"class A {\n int f(int b) {\n  int a = 1;\n  a = 1;\n  int c = b;\n  b = 3;\n  c = b;\n  b = 2;\n  b = 2;\n"
						+ "  b = 2;\n  new Object() { void g(int e) { e = 0; e = 0; } };\n  return a + c;\n }\n}\n"));
		// Compound assignments, including the repeated y += 2, are not reported. The k++ and --k
		// between a copy of k and its reuse count as changes, so only z = 1 remains.
		assertEquals(Arrays.asList("A.java:4: RuleAvoidRepeatAssignments: z = 1"), run("statement.RuleAvoidRepeatAssignments",
				"class A {\n int f(int k) {\n  int z = 1;\n  z = 1;\n  int x = 1;\n  x += 1;\n  int y = 0;\n  y += 2;\n"
						+ "  y += 2;\n  int c = k;\n  k++;\n  c = k;\n  int d = k;\n  --k;\n  d = k;\n  return x + y + z + c + d;\n }\n}\n"));
	}

	@Test
	public void avoidReturnInVoidMethod() throws Exception {
		assertEquals(Arrays.asList("A.java:4: RuleAvoidReturnInVoidMethod: return;",
				"A.java:7: RuleAvoidReturnInVoidMethod: return;"), run("statement.RuleAvoidReturnInVoidMethod",
				"class A {\n void f(boolean b) {\n  if (b) return;\n  return;\n }\n class B {\n  void g() { return; }\n }\n}\n"));
	}

	@Test
	public void avoidReturnNull() throws Exception {
		// Returning null is reported with or without parentheses, in the method, a local class and
		// member class B; returning an empty string is not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidReturnNull: return (null);",
				"A.java:4: RuleAvoidReturnNull: return null;", "A.java:8: RuleAvoidReturnNull: return null;"),
				run("statement.RuleAvoidReturnNull", "class A {\n Object f(boolean b) {\n  if (b) return (null);\n"
						+ "  class L { Object h() { return null; } }\n  return \"\";\n }\n class B {\n"
						+ "  Object g() { return null; }\n }\n}\n"));
	}

	@Test
	public void avoidSystemRunFinalizerExit() throws Exception {
		// runFinalizersOnExit is reported whether called through System or on a Runtime instance;
		// System.gc() is not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidSystemRunFinalizerExit: System.runFinalizersOnExit(true)",
				"A.java:4: RuleAvoidSystemRunFinalizerExit: r.runFinalizersOnExit(true)"),
				run("statement.RuleAvoidSystemRunFinalizerExit", "class A {\n void f(Runtime r) {\n"
						+ "  System.runFinalizersOnExit(true);\n  r.runFinalizersOnExit(true);\n  System.gc();\n }\n}\n"));
	}

	@Test
	public void avoidUnnecessaryInstanceof() throws Exception {
		// instanceof is reported where the static type already is that type (Integer as Number,
		// ArrayList as AbstractList); Object against String is not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidUnnecessaryInstanceof: i instanceof Number",
				"A.java:3: RuleAvoidUnnecessaryInstanceof: l instanceof java.util.AbstractList"), run("statement.RuleAvoidUnnecessaryInstanceof",
				"class A {\n boolean f(Integer i, Object o, java.util.ArrayList<String> l) {\n"
						+ "  return i instanceof Number || o instanceof String || l instanceof java.util.AbstractList;\n }\n}\n"));
	}

	@Test
	public void avoidUsingObjectsToAccessStaticMembers() throws Exception {
		assertEquals(Arrays.asList("A.java:5: RuleAvoidUsingObjectsToAccessStaticMembers: a",
				"A.java:7: RuleAvoidUsingObjectsToAccessStaticMembers: a"),
				run("statement.RuleAvoidUsingObjectsToAccessStaticMembers", "class A {\n static int N;\n"
						+ " static void s() {}\n void f(A a) {\n  a.s();\n  A.s();\n  int n = a.N + A.N;\n }\n}\n"));
	}

	@Test
	public void avoidZeroParamPreparedStatement() throws Exception {
		// Only the parameter index 0 is reported, shown as the literal; setInt(1, 0), with 0 as
		// the value, and setMaxRows(0) are not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidZeroParamPreparedStatement: 0"),
				run("statement.RuleAvoidZeroParamPreparedStatement", "class A {\n void f(java.sql.PreparedStatement ps)"
						+ " throws Exception {\n  ps.setString(0, \"x\");\n  ps.setInt(1, 0);\n  ps.setMaxRows(0);\n }\n}\n"));
	}

	@Test
	public void avoidZeroParamResultSet() throws Exception {
		// Only the column index 0 in getInt is reported; updateInt(1, 0), with 0 as the value, and
		// absolute(0) are not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidZeroParamResultSet: 0"),
				run("statement.RuleAvoidZeroParamResultSet", "class A {\n void f(java.sql.ResultSet rs)"
						+ " throws Exception {\n  rs.getInt(0);\n  rs.updateInt(1, 0);\n  rs.absolute(0);\n }\n}\n"));
	}

	@Test
	public void importStatement() throws Exception {
		// With RULE=avoid, the wildcard import is the one reported.
		assertEquals(Arrays.asList("A.java:1: RuleImportStatement: import java.util.*;"),
				run("statement.RuleImportStatement", "import java.util.*;\nimport java.util.List;\nclass A {}\n", "RULE=avoid"));
	}

	@Test
	public void importStatementEnforceOrOther() throws Exception {
		// One source serves both option values, so the two results can be compared directly.
		String source = "import java.util.*;\nimport java.util.List;\nclass A {}\n";
		// With RULE=enforce, the single-type import is reported instead of the wildcard.
		assertEquals(Arrays.asList("A.java:2: RuleImportStatement: import java.util.List;"),
				run("statement.RuleImportStatement", source, "RULE=enforce"));
		// Any other RULE value yields no findings, hence the empty list.
		assertEquals(Collections.emptyList(), run("statement.RuleImportStatement", source, "RULE=other"));
	}

	@Test
	public void neverHaveEmptySwitchStatements() throws Exception {
		// Only the switch with no cases is reported.
		assertEquals(Arrays.asList("A.java:3: RuleNeverHaveEmptySwitchStatements: switch (n) {}"),
				run("statement.RuleNeverHaveEmptySwitchStatements",
						"class A {\n void f(int n) {\n  switch (n) {}\n  switch (n) { case 1: break; }\n }\n}\n"));
	}

	@Test
	public void statementConstantStringSQL() throws Exception {
		// A literal SQL string and the String parameter v are reported; the static final constant
		// Q is not.
		assertEquals(Arrays.asList("A.java:4: RuleStatementConstantStringSQL: \"x\"",
				"A.java:6: RuleStatementConstantStringSQL: v"), run("statement.RuleStatementConstantStringSQL",
				"class A {\n static final String Q = \"q\";\n void f(java.sql.Statement s, String v) throws Exception {\n"
						+ "  s.execute(\"x\");\n  s.execute(Q);\n  s.execute(v);\n }\n}\n"));
		assertEquals(Arrays.asList("A.java:4: RuleStatementConstantStringSQL: \"x\""), run("statement.RuleStatementConstantStringSQL",
				"class A {\n void f(java.sql.Statement s) throws Exception {\n  s.execute(m.sql()); s.execute(n); s.execute(this.k);\n"
						+ "  s.execute(\"x\");\n }\n}\n"));
	}

	@Test
	public void statementGetResource() throws Exception {
		// getResource through this.getClass() or a bare getClass() is reported, both in A and in
		// nested class B.
		assertEquals(Arrays.asList("A.java:3: RuleStatementGetResource: this.getClass().getResource(\"a\")",
				"A.java:4: RuleStatementGetResource: getClass().getResource(\"b\")",
				"A.java:6: RuleStatementGetResource: this.getClass().getResource(\"c\")"),
				run("statement.RuleStatementGetResource", "class A extends Object {\n void f() {\n"
						+ "  this.getClass().getResource(\"a\");\n  getClass().getResource(\"b\");\n }\n"
						+ " class B extends Object { void g() { this.getClass().getResource(\"c\"); } }\n}\n"));
	}

	@Test
	public void statementInvokeSystemExit() throws Exception {
		// System.exit is reported; Runtime.getRuntime().exit is not.
		assertEquals(Arrays.asList("A.java:3: RuleStatementInvokeSystemExit: System.exit(0)"),
				run("statement.RuleStatementInvokeSystemExit",
						"class A {\n void f() {\n  System.exit(0);\n  Runtime.getRuntime().exit(1);\n }\n}\n"));
	}
}

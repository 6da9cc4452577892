/*
 * Tests exception rules. LOG and THROWS are shared sources, and one test redirects System.err to
 * check how a bad parameter is handled.
 */
package com.ibm.xtools.analysis.codereview.java.rules.exceptions;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ExceptionsRulesTest {

	private static final String LOG = "import java.util.logging.*;\nclass A {\n Logger l;\n int f() {\n"
			+ "  try { f(); } catch (RuntimeException e) { l.log(Level.INFO, \"\", e); l.log(Level.INFO, \"\", e); throw e; }\n"
			+ "  try { f(); } catch (Error e) { l.log(Level.INFO, \"\", e); l.log(Level.INFO, \"\", e); return 1; }\n"
			+ "  try { f(); } catch (Exception e) { l.log(Level.INFO, \"\", e); }\n  return 0;\n }\n}\n";

	private static final String THROWS = "class A {\n void f(int x) throws Exception {\n  if (x > 0) throw new Error();\n"
			+ "  if (x > 1) throw new NullPointerException();\n  if (x > 2) throw new RuntimeException();\n"
			+ "  throw new Exception();\n }\n}\n";

	@Test
	public void alwaysThrowExceptionInNext() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleAlwaysThrowExceptionInNext: next", "A.java:8: RuleAlwaysThrowExceptionInNext: next"),
				run("exceptions.RuleAlwaysThrowExceptionInNext",
				"import java.util.*;\nabstract class A implements Iterator<String> {\n public String next() { return null; }\n}\n"
						+ "abstract class B implements Iterator<String> {\n public String next() { throw new NoSuchElementException(); }\n"
						+ " abstract class C implements Iterator<String> {\n  public String next() { return null; }\n }\n}\n"));
	}

	@Test
	public void avoidLogAndThrowExcpetion() throws Exception {
		// Only the catch that logs and rethrows is expected, and the whole catch clause is its
		// text.
		assertEquals(Arrays.asList("A.java:5: RuleAvoidLogAndThrowExcpetion: catch (RuntimeException e) { l.log(Level.INFO, \"\", e); l.log(Level.INFO, \"\", e); throw e; }"),
				run("exceptions.RuleAvoidLogAndThrowExcpetion", LOG));
	}

	@Test
	public void avoidLogExcpetionAndReturn() throws Exception {
		assertEquals(Arrays.asList("A.java:6: RuleAvoidLogExcpetionAndReturn: catch (Error e) { l.log(Level.INFO, \"\", e); l.log(Level.INFO, \"\", e); return 1; }"),
				run("exceptions.RuleAvoidLogExcpetionAndReturn", LOG));
	}

	@Test
	public void exceptionsAbuseControlFlow() throws Exception {
		// f holds two throw statements, g one.
		String source = "class A {\n void f(int x) { if (x > 0) throw new Error(); throw new Error(); }\n void g() { throw new Error(); }\n}\n";
		// With COUNT=1 only f is expected, not g.
		assertEquals(Arrays.asList("A.java:2: RuleExceptionsAbuseControlFlow: f"), run("exceptions.RuleExceptionsAbuseControlFlow", source, "COUNT=1"));
		// A COUNT that does not parse is logged and nothing is reported.
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		try {
			assertEquals(Collections.emptyList(), run("exceptions.RuleExceptionsAbuseControlFlow", source, "COUNT=x"));
		} finally {
			// The finally restores the real System.err even when the assertion fails.
			System.setErr(err);
		}
		// The captured text doubles as the failure message, so a failed check shows what was
		// written.
		assertTrue(log.toString(), log.toString().contains("ParseException"));
	}

	@Test
	public void exceptionsCatchNullPointer() throws Exception {
		// The catch parameter declaration is the finding text; the RuntimeException catch is not
		// expected.
		assertEquals(Arrays.asList("A.java:3: RuleExceptionsCatchNullPointer: NullPointerException e"), run("exceptions.RuleExceptionsCatchNullPointer",
				"class A {\n void f() {\n  try { f(); } catch (NullPointerException e) { }\n  try { f(); } catch (RuntimeException e) { }\n }\n}\n"));
	}

	@Test
	public void exceptionsCatchThrowable() throws Exception {
		// Catching Throwable is expected; catching Exception is not.
		assertEquals(Arrays.asList("A.java:3: RuleExceptionsCatchThrowable: Throwable t"), run("exceptions.RuleExceptionsCatchThrowable",
				"class A {\n void f() {\n  try { f(); } catch (Throwable t) { }\n  try { f(); } catch (Exception e) { }\n }\n}\n"));
	}

	@Test
	public void exceptionsThrowJavaLangError() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleExceptionsThrowJavaLangError: new Error()"), run("exceptions.RuleExceptionsThrowJavaLangError", THROWS));
	}

	@Test
	public void exceptionsThrowNullPointer() throws Exception {
		assertEquals(Arrays.asList("A.java:4: RuleExceptionsThrowNullPointer: new NullPointerException()"),
				run("exceptions.RuleExceptionsThrowNullPointer", THROWS));
	}

	@Test
	public void exceptionsThrowRunTimeException() throws Exception {
		// NullPointerException counts as a RuntimeException here; Error and checked Exception are
		// not expected.
		assertEquals(Arrays.asList("A.java:4: RuleExceptionsThrowRunTimeException: new NullPointerException()",
				"A.java:5: RuleExceptionsThrowRunTimeException: new RuntimeException()"), run("exceptions.RuleExceptionsThrowRunTimeException", THROWS));
	}

	@Test
	public void exceptionsUserExceptionFinal() throws Exception {
		// Non-final A extending Exception is expected; final B, and C, which extends nothing, are
		// not.
		assertEquals(Arrays.asList("A.java:1: RuleExceptionsUserExceptionFinal: A"), run("exceptions.RuleExceptionsUserExceptionFinal",
				"class A extends Exception { }\nfinal class B extends Exception { }\nclass C { }\n"));
	}

	@Test
	public void neverHaveEmptyCatchBlocks() throws Exception {
		// A block holding only an empty statement counts as empty; one with a call does not.
		assertEquals(Arrays.asList("A.java:3: RuleNeverHaveEmptyCatchBlocks: { }", "A.java:4: RuleNeverHaveEmptyCatchBlocks: { ; }"),
				run("exceptions.RuleNeverHaveEmptyCatchBlocks", "class A {\n void f() {\n  try { f(); } catch (Error e) { }\n"
						+ "  try { f(); } catch (Error e) { ; }\n  try { f(); } catch (Error e) { f(); }\n }\n}\n"));
	}

	@Test
	public void neverHaveEmptyFinallyBlocks() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleNeverHaveEmptyFinallyBlocks: { }", "A.java:4: RuleNeverHaveEmptyFinallyBlocks: { ; }"),
				run("exceptions.RuleNeverHaveEmptyFinallyBlocks", "class A {\n void f() {\n  try { f(); } finally { }\n"
						+ "  try { f(); } finally { ; }\n  try { f(); } finally { /* c */ }\n  try { f(); } finally { f(); }\n }\n}\n"));
	}

	@Test
	public void neverHaveEmptyTryBlocks() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleNeverHaveEmptyTryBlocks: try { } finally { f(); }", "A.java:4: RuleNeverHaveEmptyTryBlocks: { ; }"),
				run("exceptions.RuleNeverHaveEmptyTryBlocks", "class A {\n void f() {\n  try { } finally { f(); }\n"
						+ "  try { ; } finally { f(); }\n  try { /* c */ } finally { f(); }\n  try { f(); } finally { f(); }\n }\n}\n"));
	}

	@Test
	public void neverReturnFromFinallyBlock() throws Exception {
		// A return in finally is expected; a return in try with a plain finally is not.
		assertEquals(Arrays.asList("A.java:3: RuleNeverReturnFromFinallyBlock: { return 2; }"), run("exceptions.RuleNeverReturnFromFinallyBlock",
				"class A {\n int f() {\n  try { f(); } finally { return 2; }\n }\n int g() {\n  try { return 1; } finally { f(); }\n }\n}\n"));
	}
}

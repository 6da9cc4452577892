/*
 * Tests seven constructor rules, each on one small source.
 */
package com.ibm.xtools.analysis.codereview.java.rules.constructors;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ConstructorsRulesTest {

	@Test
	public void avoidReadUninitializedField() throws Exception {
		assertEquals(Arrays.asList("A.java:6: RuleAvoidReadUninitializedField: a", "A.java:10: RuleAvoidReadUninitializedField: a"),
				run("constructors.RuleAvoidReadUninitializedField", "class A {\n int a;\n int b = 1;\n A() {\n  f(b);\n  f(a + 0);\n"
						+ "  a = 2;\n  f(a);\n }\n A(int x) { f(a); }\n void f(int x) { f(a); }\n}\n"));
	}

	@Test
	public void callFinalStaticPrivateMethodsFromConstructor() throws Exception {
		// Only the calls to overridable f are expected, including the one from local class L's
		// constructor; private, static and final methods are not.
		assertEquals(Arrays.asList("A.java:3: RuleCallFinalStaticPrivateMethodsFromConstructor: f",
				"A.java:7: RuleCallFinalStaticPrivateMethodsFromConstructor: f"),
				run("constructors.RuleCallFinalStaticPrivateMethodsFromConstructor", "class A {\n A() {\n  f();\n  g();\n"
						+ "  h();\n  k();\n  class L { L() { f(); } }\n }\n void f() {}\n private void g() {}\n static void h() {}\n final void k() {}\n}\n"));
	}

	@Test
	public void neverHaveUnnecessaryConstructor() throws Exception {
		// Only the empty public constructor is expected; one calling super() and a package-private
		// empty one are not.
		assertEquals(Arrays.asList("A.java:2: RuleNeverHaveUnnecessaryConstructor: public A() {}"),
				run("constructors.RuleNeverHaveUnnecessaryConstructor", "class A {\n public A() {}\n}\n"
						+ "class B {\n public B() { super(); }\n}\nclass C {\n C() {}\n}\n"));
	}

	@Test
	public void noPublicConstructorInNonPublicClass() throws Exception {
		// A public constructor in a non-public nested class is expected; the one in public A and
		// the package-private B(int) are not.
		assertEquals(Arrays.asList("A.java:4: RuleNoPublicConstructorInNonPublicClass: public B() {}"),
				run("constructors.RuleNoPublicConstructorInNonPublicClass", "public class A {\n public A() {}\n"
						+ " static class B {\n  public B() {}\n  B(int x) {}\n }\n}\n"));
	}

	@Test
	public void onlyPrivateConstructorForUtilityClass() throws Exception {
		// The class name is the finding: A has only static methods and a public constructor, B's
		// constructor is private, and C has an instance method.
		assertEquals(Arrays.asList("A.java:1: RuleOnlyPrivateConstructorForUtilityClass: A"),
				run("constructors.RuleOnlyPrivateConstructorForUtilityClass", "class A {\n public A() {}\n static void f() {}\n}\n"
						+ "class B {\n private B() {}\n static void f() {}\n}\nclass C {\n C() {}\n void f() {}\n}\n"));
	}

	@Test
	public void onlyProtectedConstructorInAbstractClass() throws Exception {
		assertEquals(Arrays.asList("A.java:2: RuleOnlyProtectedConstructorInAbstractClass: A"),
				run("constructors.RuleOnlyProtectedConstructorInAbstractClass", "abstract class A {\n public A() {}\n"
						+ " protected A(int x) {}\n}\nclass B {\n public B() {}\n}\n"));
	}

	@Test
	public void privateConstructorForUtilityClass() throws Exception {
		assertEquals(Arrays.asList("A.java:1: RulePrivateConstructorForUtilityClass: A",
				"A.java:9: RulePrivateConstructorForUtilityClass: C"),
				run("constructors.RulePrivateConstructorForUtilityClass", "class A {\n A() {}\n static void f() {}\n}\n"
						+ "class B {\n private B() {}\n static void f() {}\n}\nclass C {\n static void f() {}\n}\n"));
	}
}

/*
 * Checks the JUnit test-case rules by running each one through RuleRunner.run over a shared or
 * inline source and comparing the ordered findings. Each finding gives the line and the name of
 * the flagged method or class. Most tests share CASES, so any edit to it moves the lines expected
 * in several tests.
 */
package com.ibm.xtools.analysis.codereview.java.rules.test;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TestRulesTest {

	private static final String CASES = "class A extends junit.framework.TestCase {\n"
			+ " protected void setUp() { }\n protected void tearDown() { }\n}\n"
			+ "class TestB extends junit.framework.TestCase {\n"
			+ " protected void setUp() throws Exception { super.setUp(); }\n"
			+ " protected void tearDown() throws Exception { super.tearDown(); }\n"
			+ " class TestE extends junit.framework.TestCase { protected void setUp() { } protected void tearDown() { } } }\n"
			+ "class C extends junit.framework.TestCase { }\nclass D { void setUp() { } }\n";

	@Test
	public void alwaysCallSuperTeardownInTeardownFromJunitTests() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleAlwaysCallSuperTeardownInTeardownFromJunitTests: tearDown",
				"A.java:8: RuleAlwaysCallSuperTeardownInTeardownFromJunitTests: tearDown"),
				run("test.RuleAlwaysCallSuperTeardownInTeardownFromJunitTests", CASES));
	}

	@Test
	public void alwaysCallSupersetupInSetupFromJunitTests() throws Exception {
		assertEquals(Arrays.asList("A.java:2: RuleAlwaysCallSupersetupInSetupFromJunitTests: setUp",
				"A.java:8: RuleAlwaysCallSupersetupInSetupFromJunitTests: setUp"),
				run("test.RuleAlwaysCallSupersetupInSetupFromJunitTests", CASES));
	}

	@Test
	public void overrideSetUpInJUnitTestCase() throws Exception {
		// Only C lacks setUp among the TestCase subclasses. D's setUp does not matter since D is
		// not a TestCase.
		assertEquals(Arrays.asList("A.java:9: RuleOverrideSetUpInJUnitTestCase: C"), run("test.RuleOverrideSetUpInJUnitTestCase", CASES));
	}

	@Test
	public void overrideTearDownInJUnitTestCase() throws Exception {
		assertEquals(Arrays.asList("A.java:9: RuleOverrideTearDownInJUnitTestCase: C"),
				run("test.RuleOverrideTearDownInJUnitTestCase", CASES));
	}

	@Test
	public void alwaysObeyJunitTestcaseNamingConvention() throws Exception {
		// With pattern=Test.*, A and C fail the name check, while TestB and the nested TestE
		// match. D is skipped as it is not a TestCase.
		assertEquals(Arrays.asList("A.java:1: RuleAlwaysObeyJunitTestcaseNamingConvention: A",
				"A.java:9: RuleAlwaysObeyJunitTestcaseNamingConvention: C"),
				run("test.RuleAlwaysObeyJunitTestcaseNamingConvention", CASES, "pattern=Test.*"));
	}

	@Test
	public void alwaysDeclareJunitTestCaseSuiteWithCorrectModifier() throws Exception {
		assertEquals(Arrays.asList("A.java:2: RuleAlwaysDeclareJunitTestCaseSuiteWithCorrectModifier: suite",
				"A.java:6: RuleAlwaysDeclareJunitTestCaseSuiteWithCorrectModifier: suite"),
				run("test.RuleAlwaysDeclareJunitTestCaseSuiteWithCorrectModifier", "class A extends junit.framework.TestCase {\n"
						+ " public junit.framework.Test suite() { return null; }\n}\nclass B extends junit.framework.TestCase {\n"
						+ " public static junit.framework.Test suite() { return null; }\n"
						+ " class C extends junit.framework.TestCase { junit.framework.Test suite() { return null; } }\n}\n"));
	}

	@Test
	public void alwaysStartTestSuiteClassNameWithTestSuite() throws Exception {
		assertEquals(Arrays.asList("A.java:1: RuleAlwaysStartTestSuiteClassNameWithTestSuite: A"),
				run("test.RuleAlwaysStartTestSuiteClassNameWithTestSuite",
						"class A extends junit.framework.TestSuite { }\nclass TestSuiteB extends junit.framework.TestSuite { }\n"));
	}

	@Test
	public void avoidUsingConstructorsToSetupTestCases() throws Exception {
		assertEquals(Arrays.asList("A.java:2: RuleAvoidUsingConstructorsToSetupTestCases: C", "A.java:3: RuleAvoidUsingConstructorsToSetupTestCases: A"),
				run("test.RuleAvoidUsingConstructorsToSetupTestCases", "class A extends junit.framework.TestCase {\n"
						+ " int x; class C extends junit.framework.TestCase { C() { x = 1; } }\n"
						+ " A() { x = 1; }\n A(String n) { super(n); }\n}\nclass B { int x; B() { x = 1; } }\n"));
	}
}

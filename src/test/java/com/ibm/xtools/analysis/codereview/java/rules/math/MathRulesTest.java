/*
 * Checks nine arithmetic rules by running each on a one-class source and comparing the ordered
 * findings. Each test mixes reported and unreported cases, so the expected list also fixes what
 * must stay silent.
 */
package com.ibm.xtools.analysis.codereview.java.rules.math;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MathRulesTest {

	@Test
	public void avoidDoubleIntDivision() throws Exception {
		// int and long divisions assigned to a double are reported, including a parenthesized
		// quotient; division by the literal 2.0 is not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidDoubleIntDivision: d = a / 2", "A.java:4: RuleAvoidDoubleIntDivision: d = (b / a)"),
				run("math.RuleAvoidDoubleIntDivision",
						"class A {\n void f(int a, long b) {\n  double d = a / 2;\n  d = (b / a);\n  d = a / 2.0;\n }\n}\n"));
	}

	@Test
	public void avoidIntCastToDoubleCeil() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleAvoidIntCastToDoubleCeil: Math.ceil((double) i)",
				"A.java:7: RuleAvoidIntCastToDoubleCeil: Math.ceil(a)", "A.java:10: RuleAvoidIntCastToDoubleCeil: Math.ceil(i)"),
				run("math.RuleAvoidIntCastToDoubleCeil",
				"class A {\n void f(int i, double y) {\n  Math.ceil((double) i);\n  double a = y;\n  Math.ceil(a);\n"
						+ "  a = (double) i;\n  Math.ceil(a);\n  Math.ceil(y);\n  Math.ceil(unknown());\n  new Object() { void g() { Math.ceil(i); } };\n }\n}\n"));
	}

	@Test
	public void avoidIntCastToFloatRound() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleAvoidIntCastToFloatRound: Math.round((float) i)",
				"A.java:7: RuleAvoidIntCastToFloatRound: Math.round(a)", "A.java:9: RuleAvoidIntCastToFloatRound: Math.round(i)"),
				run("math.RuleAvoidIntCastToFloatRound",
				"class A {\n void f(int i, float y) {\n  Math.round((float) i);\n  float a = y;\n  Math.round(a);\n"
						+ "  a = i;\n  Math.round(a);\n  Math.round((double) i);\n  new Object() { void g() { Math.round(i); } };\n"
						+ "  a = (float) y;\n  Math.round(a);\n }\n}\n"));
	}

	@Test
	public void avoidMathConstant() throws Exception {
		// Only the call whose arguments are all constants is reported, even with parentheses and
		// mixed int and double literals; Math.max(x, 4) and the argument-free Math.random() are
		// not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidMathConstant: Math.max((3), 4.0)"), run("math.RuleAvoidMathConstant",
				"class A {\n void f(int x) {\n  Math.max((3), 4.0);\n  Math.max(x, 4);\n  Math.random();\n }\n}\n"));
	}

	@Test
	public void avoidModTwoCheckOdd() throws Exception {
		// Both operand orders of the == 1 remainder test are reported on one line; the even test x
		// % 2 == 0 is not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidModTwoCheckOdd: x % 2 == 1", "A.java:3: RuleAvoidModTwoCheckOdd: 1 == (x % 2)"),
				run("math.RuleAvoidModTwoCheckOdd", "class A {\n boolean f(int x) {\n  return x % 2 == 1 || 1 == (x % 2) || x % 2 == 0;\n }\n}\n"));
	}

	@Test
	public void avoidRandomNextDouble() throws Exception {
		// Multiplying the double by 10 before the int cast is reported; adding 10 instead is not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidRandomNextDouble: (int) (10 * r.nextDouble())"), run("math.RuleAvoidRandomNextDouble",
				"class A {\n void f(java.util.Random r) {\n  int a = (int) (10 * r.nextDouble());\n  a = (int) (r.nextDouble() + 10);\n }\n}\n"));
	}

	@Test
	public void avoidSelfComputation() throws Exception {
		// Only x - x and this.y / this.y are reported; x * x, x + x and x * y are not.
		assertEquals(Arrays.asList("A.java:4: RuleAvoidSelfComputation: x - x", "A.java:4: RuleAvoidSelfComputation: this.y / this.y"),
				run("math.RuleAvoidSelfComputation", "class A {\n int y;\n int f(int x) {\n  return x - x + this.y / this.y + x * y + x * x + (x + x);\n }\n}\n"));
	}

	@Test
	public void mathAvoidModOne() throws Exception {
		// A remainder by a parenthesized 1 is reported, a remainder by 2 is not.
		assertEquals(Arrays.asList("A.java:3: RuleMathAvoidModOne: x % (1)"),
				run("math.RuleMathAvoidModOne", "class A {\n int f(int x) {\n  return x % (1) + x % 2;\n }\n}\n"));
	}

	@Test
	public void mathIntRemainderMultiply() throws Exception {
		// Of the three a % b products, only the one with an int literal is reported; the products
		// with u and with the double z are not.
		assertEquals(Arrays.asList("A.java:3: RuleMathIntRemainderMultiply: a % b * 3"), run("math.RuleMathIntRemainderMultiply",
				"class A {\n double f(int a, int b, double z) {\n  return a % b * u + a % b * 3 + a % b * z;\n }\n}\n"));
	}
}

/*
 * Tests two initialization rules.
 */
package com.ibm.xtools.analysis.codereview.java.rules.initialization;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class InitializationRulesTest {

	@Test
	public void avoidInitializeSuperWithSub() throws Exception {
		assertEquals(Arrays.asList("A.java:2: RuleAvoidInitializeSuperWithSub: A a = new B(), d = new B();",
				"A.java:6: RuleAvoidInitializeSuperWithSub: c = x", "A.java:12: RuleAvoidInitializeSuperWithSub: B f = new D();"),
				run("initialization.RuleAvoidInitializeSuperWithSub", "class A {\n A a = new B(), d = new B();\n A b = new A();\n A c;\n"
						+ " A(B x) {\n  c = x;\n  c = b;\n }\n}\nclass B extends A {\n B() { super(null); }\n"
						+ " static class C extends B { B f = new D(); }\n static class D extends C { }\n}\n"));
	}

	@Test
	public void intializationClassInstanceInStaticInit() throws Exception {
		assertEquals(Arrays.asList("A.java:5: RuleIntializationClassInstanceInStaticInit: new A()"),
				run("initialization.RuleIntializationClassInstanceInStaticInit", "class A {\n static int x;\n static A a;\n"
						+ " static {\n  a = new A();\n  x = 1;\n  a = new A();\n }\n { new A(); }\n}\n"));
	}
}

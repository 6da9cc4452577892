/*
 * Tests three clone rules, two of them on the shared CLONES source.
 */
package com.ibm.xtools.analysis.codereview.java.rules.cloneable;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class CloneableRulesTest {

	private static final String CLONES = "class A implements Cloneable {\n"
			+ " public Object clone() throws CloneNotSupportedException { return (A) super.clone(); }\n}\n"
			+ "class B implements Cloneable {\n Object clone() throws CloneNotSupportedException { return new B(); }\n}\n"
			+ "class C implements Cloneable {\n}\n";

	@Test
	public void alwaysDeclareCloneMethodForCloneable() throws Exception {
		assertEquals(Arrays.asList("A.java:7: RuleAlwaysDeclareCloneMethodForCloneable: C"),
				run("cloneable.RuleAlwaysDeclareCloneMethodForCloneable", CLONES));
		// The file is H.java here; H's clone holds an anonymous class with methods of its own, and
		// G has a generic clone, yet only K is expected.
		assertEquals(Arrays.asList("H.java:7: RuleAlwaysDeclareCloneMethodForCloneable: K"), run("cloneable.RuleAlwaysDeclareCloneMethodForCloneable",
				"class H implements Cloneable {\n public Object clone() throws CloneNotSupportedException {"
						+ " new Object() { void v() { return; } int n() { return 0; } }; return new H(); }\n}\n"
						+ "class G<T> implements Cloneable {\n public G<T> clone() throws CloneNotSupportedException { return new G<T>(); }\n}\n"
						+ "class K implements Cloneable {\n}\n"));
	}

	@Test
	public void declareClonePublic() throws Exception {
		assertEquals(Arrays.asList("A.java:5: RuleDeclareClonePublic: clone"), run("cloneable.RuleDeclareClonePublic", CLONES));
	}

	@Test
	public void doNotUseConstructorInClone() throws Exception {
		assertEquals(Arrays.asList("A.java:5: RuleDoNotUseConstructorInClone: new B()",
				"A.java:11: RuleDoNotUseConstructorInClone: new D()"), run("cloneable.RuleDoNotUseConstructorInClone", CLONES
				+ "class D {\n Object clone() throws CloneNotSupportedException {\n"
				+ "  class L { Object clone() throws CloneNotSupportedException { return new D(); } }\n  return null;\n }\n}\n"));
	}
}

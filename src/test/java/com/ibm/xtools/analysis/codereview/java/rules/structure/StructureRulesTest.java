/*
 * Runs the labeled break and continue rule on one loop and checks its findings.
 */
package com.ibm.xtools.analysis.codereview.java.rules.structure;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StructureRulesTest {

	@Test
	public void avoidUsingBreakAndContinue() throws Exception {
		assertEquals(Arrays.asList("A.java:4: RuleAvoidUsingBreakAndContinue: break l;",
				"A.java:5: RuleAvoidUsingBreakAndContinue: continue l;"), run("structure.RuleAvoidUsingBreakAndContinue",
				"class A {\n void f(int[] a) {\n  l: for (int i : a) {\n   if (i == 0) break l;\n   if (i == 1) continue l;\n"
						+ "   if (i == 2) break;\n   if (i == 3) continue;\n  }\n }\n}\n"));
	}
}

/*
 * Runs the null-assignment rule on one class and checks its single finding.
 */
package com.ibm.xtools.analysis.codereview.java.rules.nulls;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class NullsRulesTest {

	@Test
	public void neverAssignNull() throws Exception {
		// Only x = null inside the method is expected; the field initializer, the parenthesized
		// null and x = y are not.
		assertEquals(Arrays.asList("A.java:5: RuleNeverAssignNull: x = null"), run("nulls.RuleNeverAssignNull",
				"class A {\n Object x;\n Object y = null;\n void f() {\n  x = null;\n  x = (null);\n  x = y;\n }\n}\n"));
	}
}

/*
 * Tests two rules on static collection fields and Date arrays.
 */
package com.ibm.xtools.analysis.codereview.java.rules.garbagecollection;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class GarbagecollectionRulesTest {

	@Test
	public void avoidStaticCollections() throws Exception {
		// Whole field declarations are the text; the instance List and the static String are not
		// expected.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidStaticCollections: static List<String> a;",
				"A.java:4: RuleAvoidStaticCollections: static HashMap<String, String> b;"),
				run("garbagecollection.RuleAvoidStaticCollections", "import java.util.*;\nclass A {\n static List<String> a;\n"
						+ " static HashMap<String, String> b;\n List<String> c;\n static String d;\n}\n"));
	}

	@Test
	public void avoidUsingDateArray() throws Exception {
		// Only the local Date[] is expected, not a single Date or a String[].
		assertEquals(Arrays.asList("A.java:4: RuleAvoidUsingDateArray: Date[] a = null;"),
				run("garbagecollection.RuleAvoidUsingDateArray", "import java.util.Date;\nclass A {\n void f() {\n"
						+ "  Date[] a = null;\n  Date b = null;\n  String[] c = null;\n }\n}\n"));
	}
}

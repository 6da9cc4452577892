/*
 * Checks three casting rules by running each on small sources through RuleRunner and comparing the
 * exact file:line: rule: text lines.
 */
package com.ibm.xtools.analysis.codereview.java.rules.casting;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class CastingRulesTest {

	@Test
	public void alwaysCheckCasting() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleAlwaysCheckCasting: (String) o",
				"A.java:6: RuleAlwaysCheckCasting: (String) o"), run("casting.RuleAlwaysCheckCasting",
				"class A {\n void f(Object o, int i) {\n  Object a = (String) o;\n"
						+ "  if (o instanceof String) { a = (String) o; }\n  long j = (long) i;\n"
						+ "  new Object() { void g() { Object b = (String) o; } };\n }\n}\n"));
		assertEquals(Arrays.asList("A.java:6: RuleAlwaysCheckCasting: (List<String>) al"), run("casting.RuleAlwaysCheckCasting",
				"import java.util.*;\nclass A {\n Object f(Object o, Collection<String> c, ArrayList<String> al) {\n"
						+ "  if (o instanceof List) { return (List<String>) o; }\n  Object x = (List<String>) c;\n"
						+ "  return (List<String>) al;\n }\n}\n"));
	}

	@Test
	public void alwaysCheckCollectionCasting() throws Exception {
		assertEquals(Arrays.asList("A.java:4: RuleAlwaysCheckCollectionCasting: (List) c",
				"A.java:7: RuleAlwaysCheckCollectionCasting: (List) c"),
				run("casting.RuleAlwaysCheckCollectionCasting", "import java.util.*;\nclass A {\n void f(Collection c) {\n"
						+ "  Object a = (List) c;\n  if (c instanceof Set) { a = (Set) c; }\n  a = (ArrayList) c;\n"
						+ "  new Object() { void g() { Object b = (List) c; } };\n }\n}\n"));
		assertEquals(Arrays.asList("A.java:3: RuleAlwaysCheckCollectionCasting: (List<String>) c"), run(
				"casting.RuleAlwaysCheckCollectionCasting",
				"import java.util.*;\nclass A {\n Object f(Collection<String> c) { return (List<String>) c; }\n"
						+ " Object g(Collection<String> c) { if (c instanceof List) { return (List<String>) c; } return null; }\n}\n"));
	}

	@Test
	public void avoidUnecessaryUpcasting() throws Exception {
		// Object and int casts of values already of that type are reported; the String downcast
		// and the int-to-long widening are not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidUnecessaryUpcasting: (Object) s",
				"A.java:4: RuleAvoidUnecessaryUpcasting: (int) i"), run("casting.RuleAvoidUnecessaryUpcasting",
				"class A {\n void f(String s, Object o, int i) {\n  o = (Object) s;\n  i = (int) i;\n"
						+ "  s = (String) o;\n  long j = (long) i;\n }\n}\n"));
		// The generic ArrayList-to-List cast is expected here too.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidUnecessaryUpcasting: (List<String>) al"), run(
				"casting.RuleAvoidUnecessaryUpcasting",
				"import java.util.*;\nclass A {\n Object f(ArrayList<String> al) { return (List<String>) al; }\n}\n"));
	}
}

/*
 * Checks the template rules by running each one through RuleRunner.run over a small Java source
 * and comparing the findings it returns, in order. Each finding reads as file, line, rule name and
 * the flagged node's text. The trailing key=value strings are the template parameters for that
 * run. Expected line numbers count the "\n" breaks in the source string, so editing a source
 * shifts the lines expected after the edit.
 */
package com.ibm.xtools.analysis.codereview.java.rules.templates;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class TemplatesRulesTest {

	@Test
	public void templateAvoidMaxMinComparison() throws Exception {
		assertEquals(Arrays.asList("A.java:3: TemplateAvoidMaxMinComparison: l > Integer.MAX_VALUE",
				"A.java:4: TemplateAvoidMaxMinComparison: Integer.MIN_VALUE <= c",
				"A.java:7: TemplateAvoidMaxMinComparison: a.l > Integer.MAX_VALUE"),
				run("templates.TemplateAvoidMaxMinComparison", "class A {\n long l; void f(char c, int i, A a) {\n"
						+ "  boolean b = l > Integer.MAX_VALUE;\n  b = Integer.MIN_VALUE <= c;\n  b = i < Integer.MAX_VALUE;\n"
						+ "  b = l == Integer.MAX_VALUE;\n  b = a.l > Integer.MAX_VALUE;\n }\n}\n",
						"MAX_VALUE=Integer.MAX_VALUE", "MIN_VALUE=Integer.MIN_VALUE", "TYPE1=long"));
		assertEquals(Arrays.asList("A.java:3: TemplateAvoidMaxMinComparison: l > Integer.MAX_VALUE"), run("templates.TemplateAvoidMaxMinComparison",
				"class A {\n long l; boolean b = u.x > Integer.MAX_VALUE;\n boolean c = l > Integer.MAX_VALUE;\n}\n",
						"MAX_VALUE=Integer.MAX_VALUE", "MIN_VALUE=Integer.MIN_VALUE", "TYPE1=long"));
	}

	@Test
	public void templateCheckConcurrencyTag() throws Exception {
		String source = "class A {\n /** D. */\n public synchronized void f() {}\n /** D.\n  * @concurrency x */\n"
				+ " public synchronized void g() {}\n /** D. */\n void h() { synchronized (this) {} }\n}\n";
		assertEquals(Arrays.asList("A.java:2: TemplateCheckConcurrencyTag: /** D. */"),
				run("templates.TemplateCheckConcurrencyTag", source, "MODIFIER=public"));
		assertEquals(Arrays.asList("A.java:7: TemplateCheckConcurrencyTag: /** D. */"),
				run("templates.TemplateCheckConcurrencyTag", source, "MODIFIER=package"));
	}

	@Test
	public void templateCheckJavadoc() throws Exception {
		// A, field a and method f are public and undocumented; b and g have Javadoc.
		// DECLARATIONTYPE chooses which kind is checked, and each kind reports different text: the
		// class name, the whole field declaration or the method name.
		String source = "public class A {\n public int a;\n /** D. */\n public int b;\n public void f() {}\n /** D. */\n"
				+ " public void g() {}\n}\n";
		assertEquals(Arrays.asList("A.java:1: TemplateCheckJavadoc: A"),
				run("templates.TemplateCheckJavadoc", source, "MODIFIER=public", "DECLARATIONTYPE=classes"));
		assertEquals(Arrays.asList("A.java:2: TemplateCheckJavadoc: public int a;"),
				run("templates.TemplateCheckJavadoc", source, "MODIFIER=public", "DECLARATIONTYPE=fields"));
		assertEquals(Arrays.asList("A.java:5: TemplateCheckJavadoc: f"),
				run("templates.TemplateCheckJavadoc", source, "MODIFIER=public", "DECLARATIONTYPE=methods"));
	}

	@Test
	public void templateCheckParamTag() throws Exception {
		String source = "class A {\n /** D.\n  * @param b y\n  * @param a x */\n public void f(int a, int b) {}\n"
				+ " /** D.\n  * @param a x */\n public void g(int a) {}\n /** D. */\n void h(int a) {}\n}\n";
		assertEquals(Arrays.asList("A.java:5: TemplateCheckParamTag: f"),
				run("templates.TemplateCheckParamTag", source, "MODIFIER=public"));
		assertEquals(Arrays.asList("A.java:10: TemplateCheckParamTag: h"),
				run("templates.TemplateCheckParamTag", source, "MODIFIER=package"));
	}

	@Test
	public void templateCheckReturnTag() throws Exception {
		assertEquals(Arrays.asList("A.java:5: TemplateCheckReturnTag: /** D. */", "A.java:7: TemplateCheckReturnTag: /** D."),
				run("templates.TemplateCheckReturnTag", "class A {\n /** D.\n  * @return x */\n public int f() { return 0; }\n"
						+ " /** D. */\n public int g() { return 0; }\n /** D.\n  * @return x\n  * @return y */\n"
						+ " public int h() { return 0; }\n /** D. */\n public void k() {}\n}\n", "MODIFIER=public"));
	}

	@Test
	public void templateCheckThrowsTag() throws Exception {
		assertEquals(Arrays.asList("A.java:7: TemplateCheckThrowsTag: g", "A.java:10: TemplateCheckThrowsTag: h"),
				run("templates.TemplateCheckThrowsTag", "import java.io.IOException;\nclass A {\n /** D.\n"
						+ "  * @throws IOException x */\n public void f() throws IOException {}\n /** D. */\n"
						+ " public void g() throws IOException {}\n /** D.\n  * @throws Exception x */\n public void h() {}\n}\n",
						"MODIFIER=public"));
	}
}

/*
 * Tests Javadoc and comment rules; these rule classes have no Rule prefix, so the output lines
 * carry names such as AlwaysHaveAuthorTag.
 */
package com.ibm.xtools.analysis.codereview.java.rules.javadoc;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class JavadocRulesTest {

	@Test
	public void alwaysHaveAuthorTag() throws Exception {
		assertEquals(Arrays.asList("A.java:1: AlwaysHaveAuthorTag: /**", "A.java:7: AlwaysHaveAuthorTag: /** Doc. */"),
				run("javadoc.AlwaysHaveAuthorTag", "/**\n * @author x\n * @author y\n * @author w\n */\nclass A {\n /** Doc. */\n class B {}\n"
						+ " /** @author z */\n class C {}\n class D {}\n}\n"));
	}

	@Test
	public void includeInternal() throws Exception {
		// A package with an internal segment.
		String source = "package p.internal;\n/** Doc. */\nclass A {}\n";
		// By default nothing is found in it.
		assertEquals(Collections.emptyList(), run("javadoc.AlwaysHaveAuthorTag", source));
		assertEquals(Arrays.asList("A.java:2: AlwaysHaveAuthorTag: /** Doc. */"),
				run("javadoc.AlwaysHaveAuthorTag", source, "INCLUDE_INTERNAL=true"));
	}

	@Test
	public void alwaysHaveVersionTag() throws Exception {
		// Same layout as the author test, with @version tags.
		assertEquals(Arrays.asList("A.java:1: AlwaysHaveVersionTag: /**", "A.java:7: AlwaysHaveVersionTag: /** Doc. */"),
				run("javadoc.AlwaysHaveVersionTag", "/**\n * @version 1\n * @version 2\n * @version 4\n */\nclass A {\n /** Doc. */\n class B {}\n"
						+ " /** @version 3 */\n class C {}\n class D {}\n}\n"));
	}

	@Test
	public void alwaysProvideAHeaderComment() throws Exception {
		// A line comment before the package gives a finding on class A; a block comment header
		// gives none.
		assertEquals(Arrays.asList("A.java:3: AlwaysProvideAHeaderComment: A"),
				run("javadoc.AlwaysProvideAHeaderComment", "// late\npackage p;\nclass A {}\n"));
		assertEquals(Collections.emptyList(), run("javadoc.AlwaysProvideAHeaderComment", "/* h */\npackage p;\nclass A {}\n"));
	}

	@Test
	public void avoidExceptionTag() throws Exception {
		// @exception is expected; @throws is not.
		assertEquals(Arrays.asList("A.java:3: AvoidExceptionTag: @exception Exception x"), run("javadoc.AvoidExceptionTag",
				"class A {\n /**\n  * @exception Exception x\n  * @throws Exception y\n  */\n void f() throws Exception {}\n}\n"));
	}

	@Test
	public void avoidNonJavadocBetweenJavadocAndDeclaration() throws Exception {
		// Only a line comment between a Javadoc and its method is expected; the trailing // t is
		// not.
		assertEquals(Arrays.asList("A.java:3: AvoidNonJavadocBetweenJavadocAndDeclaration: // c"),
				run("javadoc.AvoidNonJavadocBetweenJavadocAndDeclaration",
						"class A {\n /** m */\n // c\n void f() {}\n /** g */\n void g() {} // t\n}\n"));
	}

	@Test
	public void avoidTODOComment() throws Exception {
		assertEquals(Arrays.asList("A.java:2: AvoidTODOComment: // TODO x", "A.java:4: AvoidTODOComment: /* TODO y */"),
				run("javadoc.AvoidTODOComment", "class A {\n // TODO x\n // done\n int x; /* TODO y */\n}\n"));
	}

	@Test
	public void provideToString() throws Exception {
		// Only a toString with no comment above it is expected; one after a // @see line and one
		// with Javadoc are not.
		assertEquals(Arrays.asList("A.java:2: ProvideToString: toString"), run("javadoc.ProvideToString",
				"class A {\n public String toString() { return \"\"; }\n class B {\n  // @see Object\n"
						+ "  public String toString() { return \"\"; }\n }\n class C {\n  /** Doc. */\n"
						+ "  public String toString() { return \"\"; }\n }\n}\n"));
	}
}

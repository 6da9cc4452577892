/*
 * Checks four memory rules by running each on a small class and comparing the ordered findings.
 * The sources include nested and anonymous classes, which shows how far each rule looks.
 */
package com.ibm.xtools.analysis.codereview.java.rules.performance.memory;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class MemoryRulesTest {

	@Test
	public void avoidEmptyZipJarFile() throws Exception {
		assertEquals(Arrays.asList("Z.java:7: RuleAvoidEmptyZipJarFile: z.closeEntry()", "Z.java:8: RuleAvoidEmptyZipJarFile: z.closeEntry()"),
				run("performance.memory.RuleAvoidEmptyZipJarFile",
				"class Z {\n void f(java.util.zip.ZipOutputStream z, java.util.zip.ZipEntry e) throws Exception {\n  z.putNextEntry(e);\n  z.write(1);\n"
						+ "  z.closeEntry();\n  z.putNextEntry(e);\n  z.closeEntry();\n"
						+ "  new Object() { void g() throws Exception { z.putNextEntry(e); z.closeEntry(); } };\n }\n}\n"));
	}

	@Test
	public void avoidNewNumber() throws Exception {
		// Only the BigDecimal construction is reported; the StringBuilder construction is not.
		assertEquals(Arrays.asList("N.java:2: RuleAvoidNewNumber: new java.math.BigDecimal(1)"), run("performance.memory.RuleAvoidNewNumber",
				"class N {\n Object a = new java.math.BigDecimal(1);\n Object b = new StringBuilder();\n}\n"));
	}

	@Test
	public void avoidRemovingListenersInsideFinalize() throws Exception {
		// Listener removals inside finalize are reported, including one in an anonymous class's
		// own finalize; removeNotify and the removal in g are not.
		assertEquals(Arrays.asList("R.java:4: RuleAvoidRemovingListenersInsideFinalize: b.removeActionListener(null)",
				"R.java:5: RuleAvoidRemovingListenersInsideFinalize: b.removeKeyListener(null)"),
				run("performance.memory.RuleAvoidRemovingListenersInsideFinalize", "class R {\n java.awt.Button b;\n protected void finalize() {\n"
						+ "  b.removeActionListener(null);\n  new Object() { protected void finalize() { b.removeKeyListener(null); } };\n"
						+ "  b.removeNotify();\n }\n void g() { b.removeActionListener(null); }\n}\n"));
	}

	@Test
	public void closeJDBCConnectionInFinally() throws Exception {
		// A connection obtained in a try whose finally does not close it is reported by variable
		// name. This includes e, two try blocks deep in an anonymous class. Neither d, which is
		// closed in its finally, nor the try-with-resources t is reported.
		assertEquals(Arrays.asList("J.java:3: RuleCloseJDBCConnectionInFinally: c", "J.java:6: RuleCloseJDBCConnectionInFinally: e"),
				run("performance.memory.RuleCloseJDBCConnectionInFinally",
				"class J {\n void f(javax.sql.DataSource s) throws Exception {\n  try { java.sql.Connection c = s.getConnection(); } finally {}\n"
						+ "  java.sql.Connection d = null;\n  try { d = s.getConnection(); } finally { d.close(); }\n"
						+ "  new Object() { void g() throws Exception { try { try { java.sql.Connection e = s.getConnection(); } finally {} } finally {} } };\n"
						+ "  try (java.sql.Connection t = s.getConnection()) {}\n }\n}\n"));
	}
}

/*
 * Tests three conditional rules through RuleRunner. IfNullRuleFilter is tested directly on a
 * CodeReviewResource built in memory, with no file or Example run.
 */
package com.ibm.xtools.analysis.codereview.java.rules.conditional;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.IfStatement;
import org.junit.Test;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.codereview.java.ast.ASTHelper;

public class ConditionalRulesTest {

	@Test
	public void avoidAssignmentInIfCondition() throws Exception {
		// Assignments in an if and an else-if condition are expected; a++ in the condition and a
		// += 1 in the body are not.
		assertEquals(Arrays.asList("A.java:3: RuleAvoidAssignmentInIfCondition: (a = 1) > 0",
				"A.java:4: RuleAvoidAssignmentInIfCondition: b = true"), run("conditional.RuleAvoidAssignmentInIfCondition",
				"class A {\n void f(int a, boolean b) {\n  if ((a = 1) > 0) { a = 2; }\n  else if (b = true) { }\n"
						+ "  if (a++ > 0) { a += 1; }\n }\n}\n"));
	}

	@Test
	public void conditionalNullException() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleConditionalNullException: x.isEmpty()",
				"A.java:4: RuleConditionalNullException: x.isEmpty()", "A.java:6: RuleConditionalNullException: x.length()",
				"A.java:7: RuleConditionalNullException: int n = x.length() + x.hashCode();",
				"A.java:9: RuleConditionalNullException: y.trim()"), run("conditional.RuleConditionalNullException",
				"class A {\n void f(String x) {\n  if (x == null && x.isEmpty()) { }\n  if (x != null || x.isEmpty()) { }\n"
						+ "  if (x != null && x.isEmpty()) { }\n  if (x == null) { x.length(); }\n"
						+ "  if (x != null) { } else { int n = x.length() + x.hashCode(); }\n  if (x == null) { x = \"\"; x.length(); }\n"
						+ "  new Object() { void g(String y) { if (y == null) { y.trim(); } } };\n }\n}\n"));
	}

	@Test
	public void conditionalReturnTrueFalse() throws Exception {
		assertEquals(Arrays.asList("A.java:3: RuleConditionalReturnTrueFalse: if (a > 0) { return true; } else { return false; }",
				"A.java:6: RuleConditionalReturnTrueFalse: if (b > 0) return false; else return true;"),
				run("conditional.RuleConditionalReturnTrueFalse", "class A {\n boolean f(int a) {\n"
						+ "  if (a > 0) { return true; } else { return false; }\n }\n boolean g(int a) {\n"
						+ "  new Object() { boolean h(int b) { if (b > 0) return false; else return true; } };\n"
						+ "  if (a > 0) return true; else return true;\n }\n}\n"));
	}

	@Test
	public void ifNullRuleFilter() throws Exception {
		CodeReviewResource resource = new CodeReviewResource("A.java", "class A {\n void f(Object x, int a, boolean b, boolean c) {\n"
				+ "  if (x == null) { }\n  if ((a < 1 || (x != null))) { }\n  if (!(x == null)) { }\n  if (a == 0) { }\n  if (b || c || x == null) { }\n }\n}\n",
				new String[0]);
		List<ASTNode> ifs = resource.getTypedNodeList(resource.getResourceCompUnit(), ASTNode.IF_STATEMENT);
		// The assertion expects ifs to be cut down in place to the three whose condition has a
		// direct x == null or x != null, alone or among || terms; !(x == null) and a == 0 drop
		// out.
		ASTHelper.satisfy(ifs, new IfNullRuleFilter(true));
		List<String> kept = new ArrayList<String>();
		for (ASTNode node : ifs) {
			kept.add(resource.getASTNodeAsString(((IfStatement) node).getExpression()));
		}
		assertEquals(Arrays.asList("x == null", "(a < 1 || (x != null))", "b || c || x == null"), kept);
	}
}

/*
 * Checks the thread rules by running each one through RuleRunner.run over a small inline source
 * and comparing the ordered findings. Each finding gives the line and the flagged node's source
 * text. Every source ends in "\n" per line, so the line counts in the expectations follow those
 * breaks.
 */
package com.ibm.xtools.analysis.codereview.java.rules.threads;

import static com.ibm.xtools.analysis.codereview.java.rules.RuleRunner.run;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class ThreadsRulesTest {

	@Test
	public void avoidCurrentThreadInterrupt() throws Exception {
		assertEquals(Arrays.asList("T.java:4: RuleAvoidCurrentThreadInterrupt: Thread.currentThread().interrupted()",
				"T.java:7: RuleAvoidCurrentThreadInterrupt: Thread.currentThread().interrupted()"),
				run("threads.RuleAvoidCurrentThreadInterrupt", "class T implements Runnable {\n public void run() {\n  Thread.currentThread().isInterrupted();\n"
						+ "  class L implements Runnable { public void run() { Thread.currentThread().interrupted(); } }\n }\n"
						+ " class In implements Runnable {\n  public void run() { Thread.currentThread().interrupted(); }\n }\n}\n"));
	}

	@Test
	public void avoidMonitorWaitOnCondition() throws Exception {
		// Only wait on the Condition is flagged. wait on a plain Object and await on the Condition
		// pass.
		assertEquals(Arrays.asList("W.java:3: RuleAvoidMonitorWaitOnCondition: c.wait()"), run("threads.RuleAvoidMonitorWaitOnCondition",
				"class W {\n void f(java.util.concurrent.locks.Condition c, Object o) throws Exception {\n  c.wait();\n  o.wait();\n  c.await();\n }\n}\n"));
		assertEquals(Arrays.asList("W.java:4: RuleAvoidMonitorWaitOnCondition: c.wait()"), run("threads.RuleAvoidMonitorWaitOnCondition",
				"class W {\n void f(java.util.concurrent.locks.Condition c, Unknown u) throws Exception {\n  u.wait();\n  c.wait();\n }\n}\n"));
	}

	@Test
	public void avoidNotifyWithoutChange() throws Exception {
		// f notifies without changing state, g assigns o first and passes, and h uses an
		// unqualified notify under synchronized (this). Each finding is the whole synchronized
		// statement.
		assertEquals(Arrays.asList("N.java:3: RuleAvoidNotifyWithoutChange: synchronized (o) { o.notifyAll(); }",
				"N.java:5: RuleAvoidNotifyWithoutChange: synchronized (this) { notify(); }"), run("threads.RuleAvoidNotifyWithoutChange",
						"class N {\n Object o;\n void f() { synchronized (o) { o.notifyAll(); } }\n"
								+ " void g() { synchronized (o) { o = this; o.notify(); } }\n void h() { synchronized (this) { notify(); } }\n}\n"));
	}

	@Test
	public void avoidSynchronizationOnLock() throws Exception {
		// Locking on a Lock parameter is flagged, and locking on a plain Object is not.
		assertEquals(Arrays.asList("L.java:3: RuleAvoidSynchronizationOnLock: l"), run("threads.RuleAvoidSynchronizationOnLock",
				"class L {\n void f(java.util.concurrent.locks.Lock l, Object o) {\n  synchronized (l) { }\n  synchronized (o) { }\n }\n}\n"));
	}

	@Test
	public void avoidThreadInterrupted() throws Exception {
		// Only the static Thread.interrupted() is flagged, not isInterrupted on the current
		// thread.
		assertEquals(Arrays.asList("I.java:2: RuleAvoidThreadInterrupted: Thread.interrupted()"), run("threads.RuleAvoidThreadInterrupted",
				"class I {\n boolean a = Thread.interrupted();\n boolean b = Thread.currentThread().isInterrupted();\n}\n"));
	}

	@Test
	public void neverHaveEmptySynchronizedBlock() throws Exception {
		// The reported node is the empty block itself, not the synchronized statement. g's block
		// contains a call and passes.
		assertEquals(Arrays.asList("S.java:2: RuleNeverHaveEmptySynchronizedBlock: { }"), run("threads.RuleNeverHaveEmptySynchronizedBlock",
				"class S {\n void f() { synchronized (this) { } }\n void g() { synchronized (this) { notify(); } }\n}\n"));
	}

	@Test
	public void provideRunMethod() throws Exception {
		// A's run method sits in the member class In, so A is reported. B declares run directly.
		assertEquals(Arrays.asList("A.java:1: RuleProvideRunMethod: A"), run("threads.RuleProvideRunMethod",
				"class A extends Thread {\n class In { public void run() { } }\n}\nclass B extends Thread {\n public void run() { }\n}\n"));
	}

	@Test
	public void threadsAwaitInLoop() throws Exception {
		assertEquals(Arrays.asList("C.java:3: RuleThreadsAwaitInLoop: c.await()"), run("threads.RuleThreadsAwaitInLoop",
				"class C {\n void f(java.util.concurrent.locks.Condition c) throws Exception {\n  c.await();\n  while (c != null) c.await();\n }\n}\n"));
	}
}

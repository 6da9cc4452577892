/*
 * Stand-in for the analysis host's CodeReviewResource: the host itself cannot be had, and this
 * file holds only what the rules call, plus the constructor and result list the example host
 * needs. It parses one Java file with JDT and records the results the rules report.
 */
package com.ibm.rsaz.analysis.codereview.java;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.IBuffer;
import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jdt.core.dom.AST;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.ASTParser;
import org.eclipse.jdt.core.dom.ASTVisitor;
import org.eclipse.jdt.core.dom.AbstractTypeDeclaration;
import org.eclipse.jdt.core.dom.AnonymousClassDeclaration;
import org.eclipse.jdt.core.dom.CompilationUnit;

import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/** One compilation unit under analysis. */
public class CodeReviewResource {

	/** One reported finding. */
	public record Result(AbstractAnalysisRule rule, String historyId, ASTNode node) {
	}

	private final String source;
	private final CompilationUnit unit;
	private final List<Result> results = new ArrayList<Result>();

	/**
	 * Parses the source with bindings resolved against the running JDK and the given classpath.
	 * @param unitName the file's name, such as Foo.java
	 */
	public CodeReviewResource(String unitName, String source, String[] classpath) {
		this.source = source;
		ASTParser parser = ASTParser.newParser(AST.JLS17);
		Map<String, String> options = JavaCore.getOptions();
		JavaCore.setComplianceOptions(JavaCore.VERSION_17, options);
		options.put(JavaCore.COMPILER_DOC_COMMENT_SUPPORT, JavaCore.ENABLED);
		parser.setCompilerOptions(options);
		parser.setKind(ASTParser.K_COMPILATION_UNIT);
		parser.setResolveBindings(true);
		parser.setBindingsRecovery(true);
		parser.setEnvironment(classpath, null, null, true);
		parser.setUnitName(unitName);
		parser.setSource(source.toCharArray());
		unit = (CompilationUnit) parser.createAST(null);
	}

	public CompilationUnit getResourceCompUnit() {
		return unit;
	}

	/** Every node of the type below start, start included, in source pre-order. */
	public List<ASTNode> getTypedNodeList(ASTNode start, int nodeType) {
		return collect(start, new int[] { nodeType }, true);
	}

	public List<ASTNode> getTypedNodeList(ASTNode start, int[] nodeTypes) {
		return collect(start, nodeTypes, true);
	}

	/** With deep false, nested type declarations below start are not entered. */
	public List<ASTNode> getTypedNodeList(ASTNode start, int nodeType, boolean deep) {
		return collect(start, new int[] { nodeType }, deep);
	}

	public List<ASTNode> getTypedNodeList(ASTNode start, int nodeType, boolean deep, boolean b2) {
		return collect(start, new int[] { nodeType }, deep);
	}

	public List<ASTNode> getTypedNodeList(ASTNode start, int nodeType, boolean deep, boolean b2, boolean b3) {
		return collect(start, new int[] { nodeType }, deep);
	}

	private static List<ASTNode> collect(final ASTNode start, final int[] nodeTypes, final boolean deep) {
		final List<ASTNode> list = new ArrayList<ASTNode>();
		start.accept(new ASTVisitor() {
			public boolean preVisit2(ASTNode node) {
				for (int type : nodeTypes) {
					if (node.getNodeType() == type) {
						list.add(node);
						break;
					}
				}
				return deep || node == start || !(node instanceof AbstractTypeDeclaration
						|| node instanceof AnonymousClassDeclaration);
			}
		});
		return list;
	}

	public void generateResultsForASTNode(AbstractAnalysisRule rule, String historyId, ASTNode node) {
		results.add(new Result(rule, historyId, node));
	}

	public void generateResultsForASTNodes(AbstractAnalysisRule rule, String historyId, List<?> nodes) {
		for (Object node : nodes) {
			generateResultsForASTNode(rule, historyId, (ASTNode) node);
		}
	}

	/** The results reported so far, in order. */
	public List<Result> getResults() {
		return results;
	}

	/** The node's source text. */
	public String getASTNodeAsString(ASTNode node) {
		return source.substring(node.getStartPosition(), node.getStartPosition() + node.getLength());
	}

	/** A compilation unit whose buffer reads the same source; it answers nothing else. */
	public ICompilationUnit getICompilationUnit() {
		final IBuffer buffer = (IBuffer) Proxy.newProxyInstance(IBuffer.class.getClassLoader(),
				new Class<?>[] { IBuffer.class }, (p, m, args) -> m.getName().equals("getText") //$NON-NLS-1$
						? source.substring((Integer) args[0], (Integer) args[0] + (Integer) args[1]) : null);
		return (ICompilationUnit) Proxy.newProxyInstance(ICompilationUnit.class.getClassLoader(),
				new Class<?>[] { ICompilationUnit.class }, (p, m, args) -> m.getName().equals("getBuffer") //$NON-NLS-1$
						? buffer : null);
	}
}

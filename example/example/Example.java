/*
 * Turns command-line arguments into rule classes, NAME=value parameters, a classpath and .java
 * files, then runs every rule on every file and formats the findings. Every rule is built
 * reflectively and shares one provider. For each file, a CodeReviewResource is stored on that
 * provider under the file's history id before the rules get the history. The findings are read
 * back from the resource after all rules have run.
 */
package example;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jdt.core.dom.CompilationUnit;

import com.ibm.rsaz.analysis.codereview.java.CodeReviewResource;
import com.ibm.rsaz.analysis.core.history.AnalysisHistory;
import com.ibm.rsaz.analysis.core.rule.AbstractAnalysisRule;

/**
 * A short example host: parses the Java files it is given, runs the named rules on each and
 * prints each finding as {@code <file>:<line>: <Rule>: <first line of the node's source>}.
 */
public class Example {

	static final String USAGE = "usage: Example <rule class>... [NAME=value]... [-classpath <path>] <file.java>..."; //$NON-NLS-1$

	public static void main(String[] args) throws Exception {
		List<String> lines;
		try {
			lines = run(args);
		} catch (IllegalArgumentException e) {
			System.err.println(e.getMessage());
			System.exit(2);
			// Never reached after exit, but it lets the compiler see lines as assigned on every
			// path to the loop below.
			return;
		}
		for (String line : lines) {
			System.out.println(line);
		}
	}

	/** Runs the rules named in args on the files named in args and returns the result lines. */
	public static List<String> run(String... args) throws Exception {
		List<String> ruleNames = new ArrayList<String>();
		List<String> files = new ArrayList<String>();
		Map<String, String> parameters = new LinkedHashMap<String, String>();
		String[] classpath = new String[0];
		// Branch order decides each argument's kind: anything containing '=' is a parameter, even
		// if it ends in .java, and whatever is left over is taken as a rule class name.
		for (int i = 0; i < args.length; i++) {
			String arg = args[i];
			if (arg.equals("-classpath") && i + 1 < args.length) { //$NON-NLS-1$
				classpath = args[++i].split(File.pathSeparator);
			} else if (arg.contains("=")) { //$NON-NLS-1$
				// Splits at the first '=', so "A=B=C" gives key A and value B=C; a repeated key
				// keeps its last value.
				parameters.put(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
			} else if (arg.endsWith(".java")) { //$NON-NLS-1$
				files.add(arg);
			} else {
				ruleNames.add(arg);
			}
		}
		if (ruleNames.isEmpty() || files.isEmpty()) {
			throw new IllegalArgumentException(USAGE);
		}

		AbstractAnalysisRule.Provider provider = new AbstractAnalysisRule.Provider();
		List<AbstractAnalysisRule> rules = new ArrayList<AbstractAnalysisRule>();
		for (String name : ruleNames) {
			AbstractAnalysisRule rule = (AbstractAnalysisRule) Class.forName(name).getDeclaredConstructor().newInstance();
			rule.setProvider(provider);
			parameters.forEach(rule::setParameter);
			rules.add(rule);
		}

		List<String> lines = new ArrayList<String>();
		for (String file : files) {
			String source = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
			CodeReviewResource resource = new CodeReviewResource(Paths.get(file).getFileName().toString(), source, classpath);
			AnalysisHistory history = new AnalysisHistory(file);
			// Stored before any rule runs, since analyze is handed only the history.
			provider.setProperty(history.getHistoryId(), "codereview.java.resource", resource); //$NON-NLS-1$
			for (AbstractAnalysisRule rule : rules) {
				try {
					rule.analyze(history);
				} catch (RuntimeException e) {
					System.err.println(file + ": " + rule.getClass().getSimpleName() + " failed: " + e); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			CompilationUnit unit = resource.getResourceCompUnit();
			for (CodeReviewResource.Result result : resource.getResults()) {
				// The line number comes from the node's start offset, and only the first line of
				// the node's source is kept, split on any line break.
				lines.add(file + ":" + unit.getLineNumber(result.node().getStartPosition()) + ": " //$NON-NLS-1$ //$NON-NLS-2$
						+ result.rule().getClass().getSimpleName() + ": " //$NON-NLS-1$
						+ resource.getASTNodeAsString(result.node()).split("\\R", 2)[0]); //$NON-NLS-1$
			}
		}
		return lines;
	}
}

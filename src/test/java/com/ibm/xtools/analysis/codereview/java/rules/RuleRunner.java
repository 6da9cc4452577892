package com.ibm.xtools.analysis.codereview.java.rules;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import example.Example;

/** Runs rules through the example host on a source text, as its main does. */
public final class RuleRunner {
	private static final String PACKAGE = "com.ibm.xtools.analysis.codereview.java.rules."; //$NON-NLS-1$

	private RuleRunner() {
	}

	/**
	 * Writes the source to a file named after its first type, runs the rule (named below the rules
	 * package, such as "nulls.RuleNeverAssignNull") with the NAME=value parameters and a junit jar
	 * on the analysed code's classpath, and returns the result lines with the folder left out.
	 */
	public static List<String> run(String rule, String source, String... parameters) throws Exception {
		Matcher m = Pattern.compile("(?:class|interface|enum)\\s+(\\w+)").matcher(source); //$NON-NLS-1$
		m.find();
		Path dir = Files.createTempDirectory("rule"); //$NON-NLS-1$
		Path file = dir.resolve(m.group(1) + ".java"); //$NON-NLS-1$
		Files.write(file, source.getBytes(StandardCharsets.UTF_8));
		List<String> args = new ArrayList<String>(Arrays.asList(parameters));
		args.add(PACKAGE + rule);
		args.add("-classpath"); //$NON-NLS-1$
		args.add(new File(junit.framework.TestCase.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
		args.add(file.toString());
		List<String> lines = new ArrayList<String>();
		for (String line : Example.run(args.toArray(new String[0]))) {
			lines.add(line.substring(dir.toString().length() + 1));
		}
		return lines;
	}
}

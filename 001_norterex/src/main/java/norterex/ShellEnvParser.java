/*
 * Collects a login shell's environment by running $SHELL (or /bin/bash) with a command that prints
 * an empty line, a random marker and printenv. Only the KEY=VALUE lines after the marker are
 * parsed, so output from startup scripts is discarded. CommandRunner runs the command on the given
 * executor and stops it through a ShellTimeoutCondition.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

public class ShellEnvParser {
	public static final Logger2 LOG = Log.getLogger("env.parser");
	/**
	 * Read once at class initialization and used by ShellTimeoutCondition for every run.
	 */
	static final int TIMEOUT_SECONDS = new EnvParserTimeoutProperty().getValue();
	private static final boolean interactiveShell = new EnvInteractiveShellProperty().getValueSynchronized();
	private final Executor executor;

	public ShellEnvParser(@NotNull Executor executor) {
		this.executor = executor;
	}

	public Map readEnvironment() throws AppException {
		String randomString = randomMarker();
		String shell = ObjectUtils.orElse(System.getenv("SHELL"), "/bin/bash");
		List<String> argv = new ArrayList<>();
		argv.add(shell);
		// tcsh is started without --login; every other shell gets it.
		if (!shell.endsWith("/tcsh")) {
			argv.add("--login");
		}
		if (interactiveShell) {
			argv.add("-i");
		}
		argv.add("-c");
		// The empty echo puts the marker on its own line after any unterminated startup output.
		argv.add("echo '' && echo " + randomString + " && /usr/bin/printenv");

		CommandRunner runner = new CommandRunner(argv, executor);
		runner.setStopChecker(new ShellTimeoutCondition(this));
		String output = runner.runAndGetOutput();

		LOG.debug("raw output: " + StringEscapes.quote(output));
		// Without the marker, the whole output is parsed and a warning is logged.
		int i0 = output.indexOf(randomString);
		if (i0 >= 0) {
			output = output.substring(i0 + randomString.length());
			LOG.debug("parsing output: " + StringEscapes.quote(output));
		} else {
			LOG.warn("Could not find random string");
		}

		Map<String, String> map = new HashMap<>();
		for (String line : StringUtils.splitLines(output, false)) {
			parseLine(line, map);
		}
		return map;
	}

	/**
	 * Splits at the first '=', so values keep any later '='. A line that starts with '=' or has no
	 * '=' is skipped with a warning. On a duplicate key the later value wins.
	 */
	private void parseLine(String line, Map map) {
		int eq = line.indexOf((int) '=');
		if (eq > 0) {
			String key = line.substring(0, eq);
			if (map.put(key, line.substring(eq + 1)) != null) {
				LOG.warn("duplicate key " + key);
			}
		} else if (line.isEmpty()) {
			// ignore
		} else {
			LOG.warn("skipping line: " + line);
		}
	}

	private static String randomMarker() {
		// Math.abs leaves Long.MIN_VALUE negative, so the marker can then begin with '-'. It is
		// only matched as text.
		long random = Math.abs(new Random().nextLong());
		return String.valueOf(random);
	}
}

/*
 * Decides how a working-tree file's content is read for status, either raw or through a configured
 * Git filter, and builds the filter's command line. createFilteredContentReader checks, in order:
 * filters already marked failed, the disable switch, a long-running "process" command, and then a
 * per-file "clean" command. Process filters are started once per command string and kept until
 * close stops them. Clean filters return a FilteredContent that runs the command when it is read.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilterManager implements AutoCloseable {

	static final Logger2 LOG = Log.getLogger("norterex.status.filter");
	private static final BooleanProperty INVOKE_FILTER_DIRECTLY = new InvokeFilterDirectlyProperty();

	final Path workDir;
	private final Config config;
	final GitExecutable lfs;
	private final boolean disableCustomFilters;
	@NotNull
	final StatusTiming timing;
	/**
	 * Names of filters whose clean command is missing; later reads through those filters go
	 * straight to the raw file.
	 */
	private final Set failedFilters;
	/**
	 * Running filter processes keyed by the trimmed process command string, not by filter name, so
	 * two filters with the same command share one process.
	 */
	private final Map activeFilters;

	@NotNull
	public static List getCommandLine(String command, FsPath path) {
		return getCommandLine(command, path, null);
	}

	@NotNull
	static List getCommandLine(String command, FsPath path, @Nullable Boolean wrapInShell) {
		// An explicit wrapInShell wins; otherwise the property decides, and with its default of
		// false, commands run through sh -c.
		boolean inShell = wrapInShell != null ? wrapInShell : !INVOKE_FILTER_DIRECTLY.getValueSynchronized();
		if (!inShell) {
			List tokens;
			// Direct invocation has no shell to expand "~", so a leading "~" (also right after an
			// opening quote) is replaced here with the user's home directory.
			if (!Platform2.isWindows() && (command.startsWith("~") || command.startsWith("\"~"))) {
				command = command.replaceFirst("~", System.getProperty("user.home"));
			}

			tokens = new ArrayList();
			Iterator iterator = splitArguments(command).iterator();

			while(iterator.hasNext()) {
				String token = (String)iterator.next();
				// %f is substituted after splitting, so a path with spaces stays one token: "cat
				// %f" with path "a b.txt" gives [cat, a b.txt].
				tokens.add(token.replace("%f", path.toRelativeString()));
			}

			if (tokens == null) {
				reportNullArgument(1);
			}

			return tokens;
		} else {
			if (Platform2.isWindows()) {
				command = command.replace("\"", "\\\"");
			}

			// single quotes inside the path are closed, escaped and reopened for the shell
			command = command.replace("%f", "'" + path.toRelativeString().replace("'", "'\\''") + "'");
			// Example: command "tool %f" with path it's.txt becomes sh -c "tool 'it'\''s.txt'".
			List tokens = List.of("sh", "-c", command);
			if (tokens == null) {
				reportNullArgument(0);
			}

			return tokens;
		}
	}

	public FilterManager(Path workDir, Config config, GitExecutable lfs, boolean disableCustomFilters, @NotNull StatusTiming timing) {
		this.failedFilters = new HashSet();
		this.activeFilters = new HashMap();
		if (timing == null) {
			reportNullArgument(2);
		}

		this.workDir = workDir;
		this.config = config;
		this.lfs = lfs;
		this.disableCustomFilters = disableCustomFilters;
		this.timing = timing;
	}

	@Override
	public void close() {
		// Stops every started filter process and empties the map, so a later read starts new
		// processes.
		Iterator iterator = this.activeFilters.values().iterator();

		while(iterator.hasNext()) {
			FilterProcess process = (FilterProcess)iterator.next();
			process.stop();
		}

		this.activeFilters.clear();
	}

	public SizedSource createFilteredContentReader(@NotNull FsPath path, @NotNull Path file, @NotNull String filterName, @Nullable Logger2 log) throws FilterException {
		if (path == null) {
			reportNullArgument(3);
		}

		if (file == null) {
			reportNullArgument(4);
		}

		if (filterName == null) {
			reportNullArgument(5);
		}

		// A filter marked as failed, or disabled custom filters, yields a FileSizedSource over the
		// unfiltered file.
		if (this.failedFilters.contains(filterName)) {
			if (log != null) {
				log.info(path + ": createFilteredContentReader: failed");
			}

			return new FileSizedSource(file);
		} else if (this.disableCustomFilters) {
			if (log != null) {
				log.info(path + ": createFilteredContentReader: custom filters disabled");
			}

			return new FileSizedSource(file);
		} else {
			String processCommand = StringUtils.trimToNull(this.config.getValue("filter", filterName, "process"));
			if (processCommand != null) {
				FilterProcess process = (FilterProcess)this.activeFilters.get(processCommand);
				if (process == null) {
					// The command line is built with the path of the first file that needs this
					// process; later files reuse the same process and are passed through
					// createSession.
					List tokens = getCommandLine(processCommand, path);
					boolean gitLfs = isGitLfs(tokens);
					process = FilterProcess.start(this.workDir, tokens, this.lfs.getExecutablePath(), gitLfs, filterName);
					this.activeFilters.put(processCommand, process);
				}

				return process.createSession(path, file);
			} else {
				String cleanCommand = this.config.getValue("filter", filterName, "clean");
				// A missing clean command is logged once and the filter name is recorded, so later
				// files get the raw content without another error.
				if (cleanCommand == null) {
					if (log != null) {
						log.info(path + ": createFilteredContentReader: commandTemplate == null");
					}

					LOG.error("Clean filter '" + filterName + "' is not configured.");
					this.failedFilters.add(filterName);
					return new FileSizedSource(file);
				} else {
					List tokens = getCommandLine(cleanCommand, path);
					if (log != null) {
						log.info(path + ": createFilteredContentReader: commandTemplate=" + cleanCommand);
						log.info(path + ": createFilteredContentReader: tokens=" + tokens);
					}

					// A command whose first token is git-lfs is buffered, so FilteredContent keeps
					// its output for reuse instead of running the command again.
					boolean gitLfs = isGitLfs(tokens);
					return new FilteredContent(this, log, path, filterName, file, tokens, gitLfs);
				}
			}
		}
	}

	/**
	 * Splits on unquoted spaces. A double quote toggles quoting and is dropped, and two quotes in
	 * a row put one literal quote into the token. A backslash stays in the token and makes the
	 * next character literal, except that a space still splits outside quotes. Example: run "a b"
	 * c gives [run, a b, c].
	 */
	@NotNull
	private static List splitArguments(String command) {
		ArrayList tokens = new ArrayList();
		boolean quoted = false;
		boolean escaped = false;
		boolean afterQuote = false;
		StringBuilder token = new StringBuilder();

		for(int i = 0; i < command.length(); ++i) {
			char c = command.charAt(i);
			// The character right after a quote is handled here: any character except another
			// quote toggles quoting. A space in this position always ends the current token and is
			// dropped, even right after an opening quote.
			if (afterQuote) {
				afterQuote = false;
				if (c != '"') {
					quoted = !quoted;
				}

				if (c != ' ') {
					token.append(c);
				} else {
					flushToken(token, tokens);
				}
			} else {
				if (!escaped) {
					if (c == '\\') {
						escaped = true;
					} else if (c == '"') {
						afterQuote = true;
						continue;
					}
				} else {
					escaped = false;
				}

				if (c == ' ' && !quoted) {
					flushToken(token, tokens);
				} else {
					token.append(c);
				}
			}
		}

		// The last token has no trailing space, so it is flushed after the loop; flushToken
		// ignores an empty buffer, so repeated spaces add no empty tokens.
		flushToken(token, tokens);
		if (tokens == null) {
			reportNullArgument(6);
		}

		return tokens;
	}

	private static void flushToken(StringBuilder token, List tokens) {
		if (!token.isEmpty()) {
			tokens.add(token.toString());
			token.setLength(0);
		}

	}

	private static boolean isGitLfs(List tokens) {
		// Only an exact first token of git-lfs counts; a path such as /usr/bin/git-lfs or a
		// command wrapped in sh -c (first token "sh") does not.
		return tokens.size() >= 1 && "git-lfs".equals(tokens.getFirst());
	}

	/**
	 * Throws the exception for a failed @NotNull check; the index identifies the check.
	 */
	private static void reportNullArgument(int index) {
		String format;
		switch (index) {
			case 2:
			case 3:
			case 4:
			case 5:
				format = "Argument %s for @NotNull parameter must not be null";
				break;
			case 0:
			case 1:
			default:
				format = "@NotNull method must not return null";
		}

		int argumentCount;
		switch (index) {
			case 2:
			case 3:
			case 4:
			case 5:
				argumentCount = 1;
				break;
			case 0:
			case 1:
			default:
				argumentCount = 0;
		}

		Object[] arguments = new Object[argumentCount];
		// Indexes 3 to 5 name arguments 0 to 2 of createFilteredContentReader, and index 2 names
		// argument 4, the constructor's timing parameter; indexes 0, 1 and 6 report a null return
		// and format no argument.
		switch (index) {
			case 2:
				arguments[0] = "4";
				break;
			case 3:
				arguments[0] = "0";
				break;
			case 4:
				arguments[0] = "1";
				break;
			case 5:
				arguments[0] = "2";
		}

		String message = String.format(format, arguments);
		RuntimeException exception;
		switch (index) {
			case 2:
			case 3:
			case 4:
			case 5:
				exception = new IllegalArgumentException(message);
				break;
			case 0:
			case 1:
			default:
				exception = new IllegalStateException(message);
		}

		throw exception;
	}

}

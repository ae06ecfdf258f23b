package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes git output on and collects the text that explains a failure, so that a failed command
 * can be turned into an exception carrying it.
 */
public class CommandResultCollector extends ForwardingOutputListener {
	// text of fatal and error lines, without their prefix
	private final StringBuilder output = new StringBuilder();
	// further stderr lines that were collected
	private final StringBuilder errors = new StringBuilder();
	/**
	 * Written by both print callbacks and read by getLastLine, so every access holds the
	 * collector's lock.
	 */
	@Nullable
	private String lastLine;

	public CommandResultCollector(@NotNull OutputListener outputListener) {
		super(outputListener);
	}

	@Override
	public void printOutput(@NotNull String line) {
		synchronized (this) {
			lastLine = line;
		}
		// The lock is released before forwarding, so the downstream listener is never called while
		// the collector is locked.
		super.printOutput(line);
	}

	@Override
	public void printError(@NotNull String line) {
		synchronized (this) {
			lastLine = line;
		}
		super.printError(line);
	}

	/**
	 * The last line git printed, on stdout or stderr.
	 */
	@Nullable
	public synchronized String getLastLine() {
		return lastLine;
	}

	/**
	 * The collected fatal and error text, or null if there was none.
	 */
	@Nullable
	public String getFailureMessage(int exitCode) {
		synchronized (this) {
			return StringUtils.trimToNull(output.toString());
		}
	}

	/**
	 * All collected text, the fatal and error text first; null if nothing was collected.
	 */
	@Nullable
	public synchronized String getMessage() {
		// With only error lines collected, the leading newline is trimmed away; with nothing
		// collected, the result is null.
		return StringUtils.trimToNull(output + "\n" + errors);
	}

	@NotNull
	public String describeExitCode(int exitCode) {
		String message = getFailureMessage(exitCode);
		return message != null ? message : "Git failed with exit code " + exitCode + ".";
	}

	@NotNull
	public DetailedException toException(@NotNull String commandName, int exitCode) {
		String message = getFailureMessage(exitCode);
		if (message == null) {
			message = "The command 'git " + commandName + "' failed with exit code " + exitCode + ".";
		}
		// The message is the fatal and error text or a generic line naming the command; all
		// collected text goes along as details.
		return new DetailedException(message, getMessage());
	}

	/**
	 * Delivers what was passed on so far, for a run whose failure is not reported.
	 */
	public void flushPending() {
		flush();
	}

	protected final synchronized void appendOutput(@NotNull String text) {
		output.append(text).append('\n');
	}

	protected final synchronized void appendError(@NotNull String text) {
		errors.append(text).append('\n');
	}
}

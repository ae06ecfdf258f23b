package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes what a git command prints into the log, then passes it on.
 */
final class LoggingOutputListener extends ForwardingOutputListener {
	private static final Logger2 commandLog = Log.getLogger("norterex.command.output");

	/**
	 * Logs everything and passes nothing on.
	 */
	static final OutputListener ECHO = new LoggingOutputListener(OutputListener.SILENT);

	/**
	 * Wraps only when debug logging is on, and never wraps a wrapper twice.
	 */
	@NotNull
	static OutputListener wrapIfEnabled(@NotNull OutputListener listener) {
		// With debug off, the listener is returned unchanged. The instanceof check keeps each line
		// from being logged twice.
		return commandLog.isDebugEnabled() && !(listener instanceof LoggingOutputListener) ? new LoggingOutputListener(listener) : listener;
	}

	private LoggingOutputListener(@NotNull OutputListener listener) {
		super(listener);
	}

	@Override
	public void showExecutedCommand(@Nullable Path workingDir, @NotNull List<String> command) {
		// Each method logs before forwarding, so a line is logged even if the wrapped listener
		// throws.
		commandLog.info(CommandOutputBuffer.formatCommand(workingDir, command));
		super.showExecutedCommand(workingDir, command);
	}

	@Override
	public void writeOutput(@NotNull String text) {
		commandLog.info(text);
		super.writeOutput(text);
	}

	@Override
	public void printOutput(@NotNull String line) {
		commandLog.info("out: " + line);
		super.printOutput(line);
	}

	@Override
	public void printError(@NotNull String line) {
		commandLog.info("err: " + line);
		super.printError(line);
	}
}

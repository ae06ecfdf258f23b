/*
 * Wraps an output listener only when info logging is on for the command logging logger. The
 * wrapper passes on error lines that start with "remote: ", drops executed-command notices and
 * leaves other calls to ForwardingOutputListener.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommandLoggingWrapper extends ForwardingOutputListener {
	private static final Logger2 loggingOption = Log.getLogger("norterex.command.logging");

	public static OutputListener wrap(@NotNull OutputListener listener) {
		// The instanceof check keeps a listener from being wrapped twice.
		return loggingOption.isInfoEnabled() && !(listener instanceof CommandLoggingWrapper) ? new CommandLoggingWrapper(listener) : listener;
	}

	private CommandLoggingWrapper(@NotNull OutputListener listener) {
		super(listener);
	}

	@Override
	public void printError(@NotNull String msg) {
		// Error lines without that prefix are dropped.
		if (msg.startsWith("remote: "))	super.printError(msg);
	}

	@Override
	public void showExecutedCommand(@Nullable Path path, @NotNull List command) {
		// executed commands are not passed on
	}
}

package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Passes everything on to the wrapped listener; subclasses override what they filter or collect.
 */
public class ForwardingOutputListener implements OutputListener {
	/**
	 * Protected so that subclasses log under the same command output category; this class itself
	 * never writes to it.
	 */
	protected static final Logger2 LOG = Log.getLogger("norterex.command.output");

	@NotNull
	private final OutputListener delegate;

	public ForwardingOutputListener(@NotNull OutputListener delegate) {
		this.delegate = delegate;
	}

	@Override
	public void showExecutedCommand(@Nullable Path workingDir, @NotNull List<String> command) {
		delegate.showExecutedCommand(workingDir, command);
	}

	@Override
	public void writeOutput(@NotNull String text) {
		delegate.writeOutput(text);
	}

	@Override
	public void printOutput(@NotNull String line) {
		delegate.printOutput(line);
	}

	@Override
	public void printError(@NotNull String line) {
		delegate.printError(line);
	}

	@Override
	public void flush() {
		delegate.flush();
	}
}

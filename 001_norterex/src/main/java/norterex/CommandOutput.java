/*
 * Takes a running command's output, error text and final result, and records each line in its own
 * CommandOutputBuffer. Each line also goes to the OperationEntry until that buffer reports
 * truncation. Every write path ends with the OutputSynchronizer, which is built from the same
 * entry and tree. Lines from printOutput, and printError text without a known prefix, must pass
 * the OperationSource filter first. execute closes the run: it starts the entry, adds the
 * exception's detail lines, then hands the result to the OutputPane on the display thread.
 */
package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommandOutput implements CommandResult, CommandOutputSink, OutputListener
{
	private final OperationEntry logger;
	private final OperationSource filter;
	private final AbstractNodeTree executor;
	private final OutputSynchronizer flusher;
    private final ItemRevealer repaintHook;
    private final OutputPane processRunner;
	private final CommandOutputBuffer output;

	public CommandOutput(@NotNull OperationEntry logger, @NotNull OperationSource filter, @NotNull AbstractNodeTree executor, @NotNull ItemRevealer repaintHook, @NotNull OutputPane processRunner)
	{
		this.logger = logger;
		this.filter = filter;
		this.executor = executor;
		this.repaintHook = repaintHook;
		this.processRunner = processRunner;

		flusher = new OutputSynchronizer(logger, executor);
		output = new CommandOutputBuffer();
	}

	@Override
	public OutputListener getMonitor()
	{
		return this;
	}

	@Override
	public void writeError(final @NotNull String text)
	{
		logLine(text, false);
		flusher.synchronize();
	}

	@Override
	public void writeOutput(@NotNull String text)
	{
		logLine(text, true);
		flusher.synchronize();
	}

	@Override
	public CommandOutputSink getOutput()
	{
		return this;
	}

	//
	// Operations
	//
	@Override
	public void showExecutedCommand(@Nullable Path dir, @NotNull List<String> cmdLine) {
		logPlain(CommandOutputBuffer.formatCommand(dir, cmdLine));
		flusher.synchronize();
	}

	@Override
	public void printOutput(@NotNull String text)
	{
		if (!filter.shouldLog(text))
			return;

		logLine(text, false);
		flusher.synchronize();
	}

	@Override
	public void printError(@NotNull String text)
	{
		// Prefixed lines skip the filter and are logged as errors with the prefix stripped and
		// trimmed, so "error: bad ref" becomes "bad ref". Only fatal and error lines also become
		// the entry's status text.
		if (text.startsWith("fatal:"))
		{
			text = stripPrefix(text, "fatal:");
			logLine(text, true);
			logger.setStatusText(text);
		}
		else if (text.startsWith("error:"))
		{
			text = stripPrefix(text, "error:");
			logLine(text, true);
			logger.setStatusText(text);
		}
		else if (text.startsWith("warning:"))
		{
			text = stripPrefix(text, "warning:");
			logLine(text, true);
		}
		else
		{
			if (!filter.shouldLog(text))
				return;

			logLine(text, false);
		}
		flusher.synchronize();
	}

	@Override
	public void flush()
	{
		flusher.synchronize();
	}

	@Override
	@Nullable
	public EdtTask execute(@Nullable final String errorText, final GitException ex)
	{
		logger.start(errorText, ex != null);

		if (ex != null)
		{
			final String text = ex.getDetail();
			final boolean verbose = ex.containsLinks();
			if (text != null)
			{
				// Blank detail lines are dropped, and every other line becomes an error event. Its
				// last flag is set when the exception contains links.
				final String[] lines = text.split("\n");
				for (final String line : lines)
					if (!StringUtils.isBlank(line))
                        logger.addEvent(new OutputMessage(line, true, false, verbose));
				flusher.synchronize();
			}
		}

		// The lambda runs through DisplayManager.syncCall with executor. If the entry has no
		// parent, nothing is reported and null is returned.
		return (EdtTask) DisplayManager.<EdtTask>syncCall(() -> {
            if (logger.getParent() == null)
                return null;

            repaintHook.select(null);
            return processRunner.reportResult(ex, logger, CommandOutput.this, executor, filter);
        }, executor);
	}

	public CommandOutputBuffer getOutputBuffer()
	{
		return output;
	}

	private void logPlain(String text)
	{
		addLine(text, false, true, false);
	}

	private void logLine(String text, boolean isError)
	{
		addLine(text, isError, false, false);
	}
	
	private void addLine(@NotNull String text, boolean isError, boolean isPlain, boolean isMarkup)
	{
		// Collect output
		final OutputMessage entry = output.addLine(text, isError, isPlain, isMarkup);

		// Add to list
		if (!output.isTruncated())
		{
			// The entry is built and stored even when it is not shown, but once the buffer is
			// truncated no further lines reach the logger.
			logger.addEvent(entry);
		}
	}

	private String stripPrefix(String text, String prefix)
	{
		return text.substring(prefix.length()).trim();
	}
}

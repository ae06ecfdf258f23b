/*
 * Configures one git command line for a given directory and runs it through a GitCommandRunner.
 * Progress, remote options, hooks and verbosity are set through chainable setters. Every execute
 * overload ends in the two-argument stream version, which hands all of this state to the runner.
 * The message-based overloads then turn a nonzero result into an exception unless that result is
 * listed as ignorable.
 */
package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.function.Consumer;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitCommandInvocation
{
    @NotNull
    private final Path path;
    @NotNull
    private final GitCommandRunner executor;
    @NotNull
    private final CommandLine command;
    @Nullable
    private Consumer progressListener;
    @Nullable
    private RemoteLocation options;
    @Nullable
    private Flag hooks;
    private boolean verbose;

    public GitCommandInvocation(
        @NotNull Path path,
        @NotNull GitCommandRunner executor, 
        @NotNull CommandLine command)
    {
        // Options start as an empty location rather than null; only setOptions(null) makes them
        // null.
        this.options = RemoteLocation.empty();
        this.path = path;
        this.executor = executor;
        this.command = command;
    }

    public GitCommandInvocation setProgressListener(@Nullable Consumer tracker) {
        this.progressListener = tracker;
        return this;
    }

    public GitCommandInvocation setHooks(@Nullable Flag hooks) {
        this.hooks = hooks;
        return this;
    }

    public GitCommandInvocation setOptions(@Nullable RemoteLocation options) {
        this.options = options;
        return this;
    }

    public GitCommandInvocation setVerbose(boolean verbose) {
        this.verbose = verbose;
        return this;
    }

    /**
     * Shorthand with no progress tracker and no ignorable codes.
     */
    public int execute(@NotNull OutputListener messages) throws GitException {
        return execute(messages, null);
    }

    public int execute(
        @NotNull OutputListener messages, 
        @Nullable ProgressTracker progress, 
        int... ignoreCodes) throws GitException
    {
        GitMessageHandler handler = new GitMessageHandler(messages, progress, false);
        return execute(handler, ignoreCodes);
    }

    public int execute(
        @NotNull GitMessageHandler listener, 
        int... ignoreCodes) throws GitException
    {
        // The possibly wrapped listener receives the output, while the original handler builds any
        // exception.
        OutputListener wrapper = LoggingOutputListener.wrapIfEnabled(listener);
        int code = execute(new ProcessStreams(wrapper), wrapper);
        return checkExitCode(listener, code, ignoreCodes);
    }

    public int executeChecked(
        @NotNull OutputListener messages, 
        int... ignoreCodes) throws GitException
    {
        // Unlike the other message overloads, this one creates the handler with its flag set to
        // true.
        GitMessageHandler listener = new GitMessageHandler(messages, null, true);
        int returnCode = execute(new ProcessStreams(listener), listener);
        // An ignorable code is tolerated only when a conflict was reported. With ignoreCodes {1},
        // exit 1 and a conflict, a last line ending in "Aborting" still throws. Any other last
        // line flushes pending output and returns 1.
        if (returnCode != 0
            && IntStream.of(ignoreCodes).anyMatch(code -> code == returnCode)
            && listener.hasConflict())
        {
            String lastLine = listener.getLastLine();
            if (lastLine != null && lastLine.toLowerCase().endsWith("aborting")) {
                throw listener.toException(command.getName(), returnCode);
            }
            listener.flushPending();
            return returnCode;
        }
        // No ignore codes are passed on, so any other nonzero code throws here.
        return checkExitCode(listener, returnCode);
    }

    /**
     * Uses OutputListener.SILENT and skips exit-code checking; the caller gets the raw code.
     */
    public int executeRaw(@NotNull OutputListener messages) throws GitException {
        return execute(new ProcessStreams(messages));
    }

    public int execute(@NotNull ProcessStreamsSource streams) throws GitException {
        return execute(streams, OutputListener.SILENT);
    }

    public int execute(
        @NotNull ProcessStreamsSource streams, 
        @NotNull OutputListener listener) throws GitException
    {
        // The runner's return value comes back unchanged; the callers above treat it as the exit
        // code.
        return executor.execute(
            command, path, progressListener,
            streams.getStdout(), streams.getStderr(), streams.getStdin(),
            options, hooks, listener, verbose);
    }

    private int checkExitCode(
        @NotNull GitMessageHandler listener, 
        int returnCode, 
        int... ignoreCodes) throws DetailedException 
    {
        // binarySearch needs ignoreCodes sorted ascending. With no codes given, any nonzero result
        // throws.
        if (returnCode != 0 && Arrays.binarySearch(ignoreCodes, returnCode) < 0) {
            throw listener.toException(command.getName(), returnCode);
        }
        return returnCode;
    }
}

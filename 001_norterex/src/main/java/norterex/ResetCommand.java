/*
 * Runs git reset in three ways. One unstages the given paths back to HEAD. Another resets to a
 * named ref in the given mode and then fixes line endings. The third does a soft reset to the
 * parent commit.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ResetCommand extends PathspecCommand {
    private final Repository6 options;
    private final @NotNull TempPathProvider indexState;

    public ResetCommand(final @NotNull RepoPaths _repository, final @NotNull GitCommandRunner _commandRunner, final @NotNull Repository6 _options, final @NotNull TempPathProvider indexState) {
        super(_repository, _commandRunner, indexState);
        this.options = _options;
        this.indexState = indexState;
    }

    public void resetToHead(final List _files, final @NotNull OutputListener _outputListener, final ProgressSink _progressSink) throws GitException {
        final var _command = CommandLine.create("reset");
        // -q suppresses git's normal output for the unstage.
        _command.add("-q");
        _command.add("HEAD");
        runWithPathspec(_command, _files, _outputListener, _progressSink, 1);
    }

    public void checkoutFiles(final boolean _filterAttributes, final @NotNull OutputListener _listener, final @NotNull NamedRef2 _ref, final @NotNull GitResetMode mode, final ProgressSink _progressSink) throws GitException {
        final var command = new CommandLine("reset");
        command.add("--" + mode.getLabel());
        command.add(_ref.getName());
        command.add("--");

        // The fixer is built before the reset runs, and the attribute-aware variant is chosen when
        // _filterAttributes is set.
        final var fixer = _filterAttributes
                ? EolCheckout.createCheckoutFixerWithAttributes(isCached(), options, getCommandRunner(), indexState)
                : EolCheckout.createCheckoutFixer(isCached(), options, getCommandRunner(), indexState);

        // The sink is split with subRangeStarted at indices 0 and 1 of 2, the first for the reset
        // and the second for the line-ending fix.
        run(command, new GitMessageHandler(_listener, new ProgressTracker(SubProgress.subRangeStarted(_progressSink, 0, 2), "Checking out files:")));

        fixer.fixLineEndings(_listener, SubProgress.subRangeStarted(_progressSink, 1, 2));
    }

    public void resetToParent(final OutputListener outputListener) throws GitException {
        final var command = new CommandLine("reset");
        command.add("--soft");
        // HEAD^ names the first parent, and --soft moves HEAD only, leaving the index and working
        // tree as they are.
        command.add("HEAD^");
        command.add("--");

        run(command, outputListener);
    }
}

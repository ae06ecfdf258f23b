/*
 * Builds and runs git revert commands that revert listed commits by hex id, with or without
 * committing, or that continue or abort a revert in progress.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RevertCommand extends PathCommand {
    public RevertCommand(final @NotNull RepoPaths _repository, final @NotNull GitCommandRunner _commandRunner) {
        super(_repository, _commandRunner);
    }

    public void revertCommits(final List _commitIds, final boolean _commit, final @NotNull OutputListener _outputListener) throws GitException {
        final var _command = new CommandLine("revert");
        if (!_commit) {
            // --no-commit applies the reverse changes to the index and working tree without
            // creating commits.
            _command.add("--no-commit");
        }
        //Revert merge commits relative to their first parent
        _command.add("--mainline");
        // Parent number 1 selects the first parent as the mainline.
        _command.add("1");
        // Commits are passed to git in list order.
        for (final Sha1Digest _commitId : (List<Sha1Digest>) _commitIds) {
            _command.add(_commitId.toHexString());
        }
        // Reverting uses executeChecked, while continue and abort use plain execute.
        createRunner(_command).executeChecked(_outputListener, 1);
    }

    public void continueRevert(final @NotNull OutputListener _listener) throws GitException {
        createRunner(CommandLine.create("revert", new String[]{"--continue"})).execute(_listener);
    }

    public void abortRevert(final OutputListener outputListener) throws GitException {
        createRunner(CommandLine.create("revert", new String[]{"--abort"})).execute(outputListener);
    }
}

/*
 * Builds git checkout command lines for four cases and runs them through the inherited runner
 * helpers: switching to a ref, restoring listed paths, taking one side of a conflict, and
 * discarding working-tree changes. Only the ref checkout wraps progress in a tracker and follows
 * the run with a line-ending fix pass.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitCheckoutCommand
    extends PathspecCommand
{
    private final Repository6 repository;

    public GitCheckoutCommand(
        @NotNull RepoPaths repoPaths,
        @NotNull GitCommandRunner context,
        @NotNull Repository6 repository,
        @NotNull TempPathProvider tempFiles)
    {
        super(repoPaths, context, tempFiles);
        this.repository = repository;
    }

    public void checkout(
        NamedRef2 ref, 
        @Nullable String branchName, 
        boolean force, 
        boolean quiet, 
        boolean ignoreOtherWorktrees, 
        @NotNull OutputListener messages, 
        ProgressSink progressListener) throws GitException
    {
        CommandLine command = new CommandLine("checkout");
        // The caller's quiet value is passed as the default argument when the core.checkout.quiet
        // property is read.
        if (SystemProperties.getBoolean("core.checkout.quiet", quiet)) {
            command.add("--quiet");
        }
        if (branchName != null) {
            command.add("-b");
            command.add(branchName);
        }
        if (force) {
            command.add("-f");
        }
        // The option is added only when the caller asks to ignore other worktrees, and only on
        // git 2.5 or newer.
        if (ignoreOtherWorktrees && GitExecutable.isVersionAtLeast(getKey(), "2.5")) {
            command.add("--ignore-other-worktrees");
        }
        // The ref name goes after every option, where git expects it.
        command.add(CommitRef3.nameOf(ref));
        // The line-ending fixer is built before the checkout runs. It is applied only if the
        // checkout finishes without throwing.
        EolCheckout fixer = EolCheckout.createCheckoutFixerWithAttributes(
            isCached(), repository, getCommandRunner(), getTempFiles());
        ProgressTracker progress = new ProgressTracker(progressListener, "Checking out files: ");
        runWithListener(command, messages, progress);
        fixer.fixLineEndings(messages, progressListener);
    }

    public void checkoutList(
        List files, 
        boolean index, 
        @NotNull OutputListener messages, 
        ProgressSink progressListener) throws GitException
    {
        CommandLine command = new CommandLine("checkout");
        // With HEAD placed before the paths, git restores them from the last commit; without it,
        // git restores them from the index.
        if (index) {
            command.add("HEAD");
        }
        runWithPathspec(command, files, messages, progressListener);
    }

    public void checkoutSide(
        List files, 
        @NotNull ConflictSide side, 
        @NotNull OutputListener messages, 
        ProgressSink progressListener) throws GitException
    {
        CommandLine command = new CommandLine("checkout");
        if (side == ConflictSide.ours) {
            command.add("--ours");
        } else if (side == ConflictSide.theirs) {
            command.add("--theirs");
        } else if (side == ConflictSide.conflict) {
            command.add("--merge");
        } else {
            throw new BugException(String.valueOf(side));
        }
        runWithPathspec(command, files, messages, progressListener);
    }

    public void discardChanges(
        @NotNull OutputListener messages) throws GitException
    {
        // git checkout . overwrites tracked files under the working directory with their index
        // versions, which loses unstaged edits.
        run(CommandLine.create("checkout", "."), messages);
    }
}

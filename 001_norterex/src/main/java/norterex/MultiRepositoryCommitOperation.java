package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits in each repository of the set, optionally staging given paths first and running a
 * follow-up operation afterwards.
 */
public final class MultiRepositoryCommitOperation extends MultiRepositoryOperation {

    private final CommitMessageTemplate commitAction;
    private final Collection pathsToInclude;
    private final boolean amend;
    private final boolean all;
    private final boolean signOff;
    private final boolean noVerify;
    private final PushOperation hook;

    /**
     * Creates a commit operation for a single repository.
     *
     * @param repo
     *            the repository
     * @param message
     *            the commit message
     * @param changes
     *            the changes to include in the commit
     * @param amend
     *            if the last commit should be amended
     * @param signOff true if a sign-off should be added to the commit message
     * @param noVerify true if pre-commit hook should not be executed
     * @param hook optional operation that runs after the commit
     */
    public static MultiRepositoryCommitOperation forCommit(RepoPaths repo,
            CommitMessageTemplate message, Collection changes,
            boolean amend, boolean all, boolean signOff, boolean noVerify,
            @Nullable PushOperation hook) {
        // forCommit wraps a single repository; forSet commits across repositories with no extra
        // paths and with all set to false.
        return new MultiRepositoryCommitOperation(Collections.singleton(repo), message,
                changes, amend, all, signOff, noVerify, hook);
    }

    public static MultiRepositoryCommitOperation forSet(Set repositorySet,
            CommitMessageTemplate message,
            boolean amend, boolean signOff,
            boolean noVerify, @Nullable PushOperation hook) {
        return new MultiRepositoryCommitOperation(repositorySet, message,
                Collections.emptyList(), amend, false, signOff, noVerify, hook);
    }

    /**
     * Stores the sign-off state in the repository configuration.
     *
     * @param signOff if commit has sign-off
     */
    public static void setSignOff(@NotNull GitRepository repo,
            boolean signOff) {
        // Config errors are only logged, so a failed write never aborts the commit that called
        // this.
        try {
            GitConfig config = GitConfig.forRepository(repo);
            // Writes and saves only when the stored value differs, avoiding needless config saves.
            if (config.isEnabled(ConfigKey.NORTEREX_SIGN_OFF) != signOff) {
                config.setBoolean(ConfigKey.NORTEREX_SIGN_OFF, signOff);
                config.save();
            }
        } catch (GitException ex) {
            Log.getLogger("commit").warn("Failed to write signOff state", ex);
        }
    }

    private MultiRepositoryCommitOperation(Set repositories,
            CommitMessageTemplate message,
            Collection pathsToInclude,
            boolean amend, boolean all, boolean signOff,
            boolean noVerify,
            @Nullable PushOperation hook) {
        super(repositories, false);
        this.commitAction = message;
        this.pathsToInclude = pathsToInclude;
        this.amend = amend;
        this.all = all;
        this.signOff = signOff;
        this.noVerify = noVerify;
        this.hook = hook;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository(@NotNull TaskContext repositoryId,
            @NotNull RepositoryClient client, @NotNull CommandOutputSink output,
            @NotNull RepositoryChangeListener listener,
            @NotNull ProgressSink sink, @NotNull Flag cancelFlag)
                    throws GitException {
        LOG.info("Commit " + repositoryId + " (amend=" + amend
                + ";sign-off=" + signOff + ";no-verify=" + noVerify
                + ";pathsToInclude=" + pathsToInclude + ")");

        // Progress is split into one range for the commit plus one for the hook, when present.
        int steps = 1;
        if (hook != null) {
            ++steps;
        }

        // add new files to be included in the current commit
        List includePathsNew = new ArrayList();
        // Paths to include can span several repositories; only those with this repository's index
        // are staged here.
        for (TaskContext other : (Collection<TaskContext>) pathsToInclude) {
            if (repositoryId.getLocation() == other.getLocation()) {
                includePathsNew.add(other.getPath());
            }
        }

        int step = 0;
        try {
            OutputListener commandMonitor = output.getMonitor();

            // Adding is skipped for an empty list, so a plain commit issues no add command.
            if (includePathsNew.size() > 0) {
                client.createStageOperation().stageFiles(includePathsNew, true, true,
                        commandMonitor, ProgressSink.NONE);
            }

            // run commit
            CommitSupport.createInitialCommit(output, client);

            PersonIdent2 ref = CommitSupport.getSplitCommit(
                    client.openRepository().getHandle());
            client.createCommitCommand().commitChanges(commitAction.getMessage(),
                    amend, all, true, signOff, noVerify, ref, commandMonitor,
                    SubProgress.subRangeStarted(sink, step, steps));

            // Sign-off is remembered only after the commit call returns without throwing.
            setSignOff(client.openRepository().getHandle(), signOff);
            // apply commit action after the commit was successful
            EdtTask result = commitAction.createApplier(client);
            // Advances to the hook's progress range; the commit action is applied before the hook
            // runs.
            ++step;
            if (hook != null) {
                hook.execute(client, output,
                        SubProgress.subRangeStarted(sink, step, steps),
                        cancelFlag);
            }
            return result;
        } finally {
            // Listeners are notified even when staging, commit or hook throws, so views refresh
            // after partial changes.
            listener.notifyChanged(repositoryId, ChangeType.INFINITY, false);
        }
    }
}

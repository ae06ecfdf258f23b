/*
 * Reverts a list of commits in one repository. Without a message template all commits go to a
 * single revert command, followed by a submodule update, the commit message template and a
 * refresh. With a template each commit is reverted on its own: its message is set from the
 * template, submodules are updated, and conflicts stop the loop with an optional warning;
 * otherwise a clean revert is committed when keepCommits is true. The static message helpers are
 * also used by RevertFilesOperation.
 */
package norterex;

import com.miratra.core.prop.StringProperty;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevertOperation extends SingleRepositoryOperation {
    private static final StringProperty messageTemplateProp = new RevertMessageTemplateProp();

    private final List commitIds;
    /**
     * Forwarded to the single revert command; in the per-commit path it decides whether each clean
     * revert is committed or left in the work tree.
     */
    private final boolean keepCommits;

    private final OperationHost revertSettings;
    private final ExecutorProvider sharedState;
    @NotNull
    private final ChangeCallback repoRefresher;
    /**
     * May be null; then conflicts are reported only in the output, without a warning dialog.
     */
    private final OptionStore conflictWarningHandler;

    public static void setRevertMessage(Sha1Digest commitId, Commit2 commit, @NotNull Repository6 repo) throws GitException {
        String template = messageTemplateProp.getValue();
        if (template == null)
            template = "Revert \"${message}\"\n\nThis reverts commit ${sha}.";
        applyRevertMessage(template, commitId, commit, repo);
    }

    @NotNull
    public static String formatRevertMessage(@NotNull String template, String sha, String message) {
        // Order matters: literal backslash-n pairs become newlines before the values are inserted,
        // and the message goes in last, so text inside the commit message is not rewritten.
        // Example: template Revert ${message}, backslash-n, (${sha}) with sha "abc" and message
        // "Fix" yields "Revert Fix", a newline, then "(abc)".
        String result = template
          .replace("\\n", "\n")
          .replace("${sha}", sha)
          .replace("${message}", message);

        return result;
    }

    public RevertOperation(
      @NotNull RepoPaths repoPaths,
      @NotNull List commitIds,
      boolean keepCommits,
      @NotNull OperationHost revertSettings,
      @NotNull ExecutorProvider sharedState,
      @NotNull ChangeCallback repoRefresher,
      @Nullable OptionStore conflictWarningHandler
    ) {
        super(repoPaths);

        this.commitIds = commitIds;
        this.keepCommits = keepCommits;
        this.revertSettings = revertSettings;
        this.sharedState = sharedState;
        this.repoRefresher = repoRefresher;
        this.conflictWarningHandler = conflictWarningHandler;
    }

    @Override
    @Nullable
    protected EdtTask runOnRepository(
      @NotNull TaskContext taskContext,
      @NotNull RepositoryClient client,
      @NotNull CommandOutputSink output,
      @NotNull RepositoryChangeListener listener,
      @NotNull ProgressSink progress,
      @NotNull Flag flag
    ) throws GitException {
        // A custom message template requires reverting commit by commit.
        String template = messageTemplateProp.getValue();
        if (template != null)
            return revertCommits(template, taskContext, client, output, listener, progress, flag);

        // Fast path: one command reverts every commit, and the commit message template is applied
        // once to the result.
        final OutputListener monitor = output.getMonitor();
        final Repository6 repo = client.openRepository();
        RepoPaths paths = taskContext.getLocation();

        // Created before the revert runs and used after it for the submodule update.
        final SubmodulesUpdater submodules =
          SubmodulesUpdater.create(paths, false, ClientEnvironmentCache.fromEnvironment(client), revertSettings, sharedState);
        client.createRevertCommand().revertCommits(commitIds, keepCommits, monitor);
        SubmodulesUpdater.updateSubmodulesOf(submodules, null, true, false, OnOffAlways.on, output.getMonitor(), listener, progress, flag);
        CommitMessageTemplate.applyTo(repo);

        repoRefresher.onComplete(paths);
        return null;
    }

    @Nullable
    private EdtTask revertCommits(
      @NotNull String template,
      @NotNull TaskContext taskContext,
      @NotNull RepositoryClient client,
      @NotNull CommandOutputSink output,
      @NotNull RepositoryChangeListener listener,
      @NotNull ProgressSink progress,
      @NotNull Flag flag
    ) throws GitException {
        final Repository6 repo = client.openRepository();
        for (final ProgressIterator iterator = new ProgressIterator(commitIds, progress); iterator.hasNext(); ) {
            final Sha1Digest commitId = (Sha1Digest) iterator.next();
            LOG.debug("Reverting " + taskContext + " (commitId=" + commitId + ")");

            final RepoPaths paths = taskContext.getLocation();
            // The commit is read before reverting so its original message and ID feed the revert
            // message.
            final Commit2 commit = client.openRepository().getCommit(commitId);
            final SubmodulesUpdater submodules =
              SubmodulesUpdater.create(paths, false, ClientEnvironmentCache.fromEnvironment(client), revertSettings, sharedState);
            // A failing revert is logged and passed on, which ends the loop before any message is
            // written or committed.
            try {
                client.createRevertCommand().revertCommits(Collections.singletonList(commitId), false, output.getMonitor());
            } catch (DetailedException ex) {
                LOG.error(ex.getMessage());
                throw ex;
            }
            // Refreshed here only when keepCommits is false; on the committing path a clean revert
            // gets no refresh in this iteration.
            if (!keepCommits)
                repoRefresher.onComplete(paths);

            applyRevertMessage(template, commitId, commit, repo);
            CommitMessageTemplate.applyTo(repo);

            SubmodulesUpdater.updateSubmodulesOf(submodules, null, true, false, OnOffAlways.on, output.getMonitor(), listener, progress, flag);
            final RepoIndex index = Assertions.requireNotNull(repo.getIndex());
            // Conflicts end the whole loop. Example with commits A, B, C where B conflicts: A is
            // done, B stays conflicted and C is never reverted, with the "Not all selected
            // commits" text because C remains; the final notifyChanged is not reached.
            if (index.hasIncompleteEntries()) {
                repoRefresher.onComplete(paths);
                final String message = iterator.hasNext() ? "Not all selected commits could be reverted because of conflicts."
                  : "Reverting failed because of conflicts.";
                output.writeOutput(message);
                if (conflictWarningHandler != null) {
                    final String title = "Revert";
                    // The returned task shows the warning once, governed by the
                    // "cherryPick.showConflictWarning" option in conflictWarningHandler.
                    return scope -> MessageDialog2.showOnce(
                      MessageDialog.warningType,
                      "sgRevertNotAllConflictsResolved",
                      title,
                      message,
                      "You may need to resolve the conflicts before proceeding.",
                      conflictWarningHandler,
                      "cherryPick.showConflictWarning",
                      scope
                    );
                }
                return null;
            } else {
                // A revert that leaves no changes is reported as an error line and skipped without
                // committing.
                if (hasNoChanges(client)) {
                    output.writeError("There was nothing to revert.");
                    continue;
                }
                if (!keepCommits)
                    continue;

                // The commit uses the merge message set by applyRevertMessage above, and passes
                // the iterator along to commitChanges.
                final String message = repo.getMergeMessage();
                client.createCommitCommand().commitChanges(message, false, false, false, false, false, null, OutputListener.SILENT, iterator);
            }
        }

        // Reached only when the loop ran through all commits without a conflict.
        listener.notifyChanged(taskContext, ChangeType.INFINITY, false);
        return null;
    }

    private boolean hasNoChanges(RepositoryClient client) throws GitException {
        final StatusScanner repoStatus = StatusScanner.create(client.openRepository());
        // Returns true when nothing changed.
        return (!repoStatus.hasChanges());
    }

    private static void applyRevertMessage(@NotNull String template, Sha1Digest commitId, Commit2 commit, @NotNull Repository6 repo)
      throws GitException {
        // The full hex ID fills ${sha} and the commit's own message fills ${message}; the result
        // is stored as the merge message.
        String name = commitId.toHexString();
        String message = commit.getMessage();
        repo.setMergeMessage(formatRevertMessage(template, name, message));
    }

}

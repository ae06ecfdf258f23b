/*
 * Tracks whether the last commit may be amended; a null disabled reason means amend is allowed.
 * setState overwrites the reason from the repository state. checkAmendable runs off the SWT thread
 * and may set a reason or record that the commit is pushed. checkCommitTargets adds a reason only
 * when none is set yet. confirmAmend runs on the SWT thread: it calls the amend callback at once
 * unless the commit was marked pushed, in which case a confirmation dialog runs it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CommitAmendState {
    @Nullable
    private String disabledReason;
    private boolean pushed;

    /**
     * Only merging and cherry-picking states block amending; any other state yields null, which
     * clears a previous reason in setState.
     */
    @Nullable
    public static String getStateError(RepositoryState state) {
        return state == RepositoryState.MERGING ? "Can't amend in merging state."
                : (state == RepositoryState.CHERRY_PICKING ? "Can't amend in cherry-picking state."
                : null);
    }

    public CommitAmendState() {
    }

    public void checkAmendable(@NotNull RepositoryClient environment, @NotNull IgnoreFactory filter, @NotNull ChangeFilter2 paths, @NotNull Flag flag) throws GitException {
        DisplayManager.checkNotSwtThread();
        Boolean upToDate = TrackingStatus.isUpToDate(environment, flag);
        // A null result is taken to mean there is no parent commit. A false result sets nothing
        // and leaves the pushed flag as it was.
        if (upToDate == null) {
            disabledReason = "Can't amend first commit.";
        } else if (upToDate) {
            CommitLookupResult notPushed = filter.create(paths.matches(environment.openRepository()));
            // The pushed flag is recorded only when modification is allowed; otherwise the
            // already-pushed message plus help text becomes the reason.
            if (notPushed.isModifyAllowed()) {
                this.pushed = notPushed.isPushed();
            } else {
                disabledReason = PushStrings.getAlreadyPushedMessage() + " " + PushStrings.getModifyPushedHelpMessage();
            }
        }
    }

    public void setState(RepositoryState state) {
        disabledReason = getStateError(state);
    }

    /**
     * Returns early when a reason exists or a single target repository is given. More than one
     * virtual commit blocks amend, and zero virtual commits with local modifications is reported
     * as a merge commit.
     */
    public void checkCommitTargets(@Nullable RepositoryInfo target, int virtualCommits, boolean locallyModified) {
        if (disabledReason != null) {
            return;
        }

        if (target != null) {
            return;
        }

        if (virtualCommits > 1) {
            disabledReason = "Can't amend when committing to multiple repositories.";
        } else {
            if (virtualCommits == 0 && locallyModified) {
                disabledReason = "Can't amend a merge commit.";
            }
        }
    }

    @Nullable
    public String getDisabledReason() {
        return disabledReason;
    }

    public void confirmAmend(String commitLabel, @NotNull ShellScope shellScope, Runnable onAmend) {
        DisplayManager.checkSwtThread();
        if (!pushed) {
            onAmend.run();
        } else {
            String title = commitLabel;
            String message = "Do you want to amend an already pushed commit?";
            String details = "If you amend a pushed commit, you will need to force-push it later. This might "
                  + "overwrite other users' changes.";
            String defaultAnswer = "Amend";
            OptionDialog dialog = new OptionDialog("sgCommitAmendAlreadyPushedCommit", title, message, details, defaultAnswer, true, shellScope);
            dialog.show(new AmendConfirmAction(this, onAmend));
        }
    }

}

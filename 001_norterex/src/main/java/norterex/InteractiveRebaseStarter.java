/*
 * Starts an interactive rebase at a history entry's commit through RebaseHelper's confirming path.
 * It passes conflict output patterns keyed to "git.rebase.interactive" and the current UI output
 * mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class InteractiveRebaseStarter {

    private final ActionContext3 repoContext;
    private final ActionOptions uiContext;

    public InteractiveRebaseStarter(@NotNull ActionContext3 repoContext, @NotNull ActionOptions uiContext) {
        this.repoContext = repoContext;
        this.uiContext = uiContext;
    }

    public void startInteractiveRebase(@NotNull final HistoryEntry commit) {
        // Only remote entries proceed; any other entry returns with no message.
        if (!commit.isRemote()) {
            return;
        }
        RebaseHelper.rebaseCommitWithConfirm(commit.getCommitId(), commit.getRepository(), repoContext, uiContext,
                OutputPatterns.forConflicts("git.rebase.interactive", uiContext.getOutputMode()));
    }

}

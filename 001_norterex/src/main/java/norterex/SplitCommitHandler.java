/*
 * Offers the split-commit entry under its localized title, and for a selection with a single entry
 * asks a SplitCommitPrompt to confirm the split.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SplitCommitHandler extends BranchActionSet {

    public SplitCommitHandler(@NotNull RevisionViewModel model) {
        super(RebaseStrings.getSplitCommitTitle(), model);
    }

    @Override
    protected boolean isApplicable(@NotNull CommitSelection3 commitSelection, RepoContext repoContext2, @NotNull ActionContext ac2) {
        return commitSelection.getSingleEntry() != null;
    }

    @Override
    protected void perform(@NotNull CommitSelection3 commitSelection, @NotNull RepoContext repoContext2, @NotNull ActionContext ac2) {
        // The prompt gets the action context's executor and UI context, with a fixed message key.
        new SplitCommitPrompt(ac2.getExecutor(), ac2.getUiContext(), "action.splitCommit.std").confirmSplit(commitSelection);
    }
}

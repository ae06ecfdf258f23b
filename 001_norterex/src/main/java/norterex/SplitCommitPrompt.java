/*
 * Confirms splitting the commit selected in a CommitSelectionProvider and, once the user accepts,
 * records a usage statistic and has RebaseHelper unstage the commit's changes. hasSelection lets
 * callers enable the action only while a commit is selected, and confirmSplit simply returns when
 * there is none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SplitCommitPrompt {
    private final ActionContext3 context;
    private final ActionOptions commitContext;
    private final String label;

    public SplitCommitPrompt(@NotNull ActionContext3 context, @NotNull ActionOptions commitContext, String label) {
        this.context = context;
        this.commitContext = commitContext;
        this.label = label;
    }

    public boolean hasSelection(@NotNull CommitSelectionProvider source) {
        return source.getSelectedCommit() != null;
    }

    public void confirmSplit(@NotNull CommitSelectionProvider source) {
        HistoryEntry entry = source.getSelectedCommit();
        if (entry == null) {
            return;
        }

        // Repository and id are read before the dialog opens, so the callback acts on the commit
        // selected at this moment even if the selection later changes.
        final RepositoryInfo repository = entry.getRepository();
        final Sha1Digest commitId = entry.getCommitId();

        OptionDialog.show(
                "sgHistorySplitConfirm",
                RebaseStrings.getSplitCommitTitle(),
                "Do you want to split the selected commit into multiple commits?",
                "This will put the commit's changes into the Index. Unstage those changes that should go into a second commit, then commit the staged changes. Commit the remaining changes in a second (or third) commit.\n\nAfter you are done, process the remaining commits by continuing the rebase.",
                "Split",
                commitContext.getActionType(),
                "splitCommit",
                context.getShellScope(),
                () -> {
                    // The statistic key is the label plus '.split'; for example, label 'history'
                    // gives 'history.split'.
                    commitContext.getUsageStats()
                            .recordInvocation(label + ".split");

                    RebaseHelper.unstageAndCommit(commitId, repository, context, commitContext);
                });
    }
}

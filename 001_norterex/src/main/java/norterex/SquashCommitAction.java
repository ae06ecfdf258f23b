/*
 * Offers the "Squash Commits" history rewrite. It checks whether a selection holds squashable
 * commits and, when it does, hands them to a SquashCommitRewrite. The options and context used
 * there are inherited from AbstractHistoryRewriteAction.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class SquashCommitAction extends AbstractHistoryRewriteAction {

    @NotNull
    private final RewriteCallback squashOptions;

    public SquashCommitAction(@NotNull BranchNode3 tree, @NotNull ActionContext2 environment, @NotNull ActionOptions actionDelegate, @NotNull RewriteCallback squashOptions) {
        super("Squash Commits", tree, environment, actionDelegate);
        this.squashOptions = squashOptions;
    }

    @Override
    protected boolean matchesCommit(@NotNull CommitSelection5 queued) {
        // Matches when findSquashableCommits, called with false, finds a result; a null result
        // means the action does not apply.
        return AbstractSquashAction.findSquashableCommits(queued, false) != null;
    }

    @Override
    protected void applyToCommit(@NotNull CommitSelection5 queued) {
        // The list is searched again with true, and a null result ends the action without running
        // any command.
        List rows = AbstractSquashAction.findSquashableCommits(queued, true);
        if (rows == null)
            return;
        SquashCommitRewrite rewrite = new SquashCommitRewrite(this, this.squashOptions, this.options);
        rewrite.squash(rows, this.context.getCommandContext(), this.context.getShellScope());
    }
}

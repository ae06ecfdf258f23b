/*
 * A branch-node action that rebases onto the commit selected in the node's diff view. It is
 * enabled only when the node has a scoped repository and a mergeable selected commit. perform then
 * re-reads the selection and calls RebaseHelper directly, without the confirmation used for
 * interactive rebases.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RebaseHeadOntoCommitAction extends AbstractRepositoryItem {

    public RebaseHeadOntoCommitAction(
            @NotNull BranchNode3 node, @NotNull ActionContext2 context, @NotNull ActionOptions options) {

        super(node, context, options);

        // Called after super so the base class's state is set before initialization.
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull CommandAwareComponent k) {
        return isRebaseAvailable((BranchNode3) k);
    }

    protected boolean isRebaseAvailable(@NotNull BranchNode3 node) {

        if (node.getScopedRepo() == null) {
            return false;
        }

        CommitSelection5 selector = node.getDiff(true);
        GraphCommit commit = selector.getSelectedCommit();
        if (commit == null) {
            return false;
        }

        return MergeJournalAction.isMergeable(commit);
    }

    @Override
    protected void perform(@NotNull Object k) {
        startRebase((BranchNode3) k);
    }

    protected void startRebase(@NotNull BranchNode3 node) {

        // isEnabled already required a non-null scoped repo, so this assertion holds whenever
        // perform follows an enabled check.
        ScopedRepo nh = Assertions.requireNotNull(node.getScopedRepo());
        CommitSelection5 selection = node.getDiff(true);

        final GraphCommit commit = selection.getSelectedCommit();
        // The selection may have changed since the enabled check; with no commit, the rebase is
        // skipped silently.
        if (commit == null) {
            return;
        }

        RebaseHelper.rebaseCommit(commit.getCommitId(), nh, context, options,
                OutputPatterns.forConflicts("git.rebase", options.getOutputMode()));
    }

}

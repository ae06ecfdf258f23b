/*
 * Action that starts an interactive rebase from the commit selected in the history graph. It
 * matches only when a commit is selected, and on run it hands that commit to an
 * InteractiveRebaseStarter built from the same context and options.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class InteractiveRebaseAction extends AbstractHistoryRewriteAction {

    private final InteractiveRebaseStarter starter;

    public InteractiveRebaseAction(
            @NotNull final BranchNode3 node, @NotNull final ActionContext2 context,
            @NotNull ActionOptions options, @NotNull RewriteCallback viewModel) {

        super("Rebase Interactive", node, context, options);
        starter = new InteractiveRebaseStarter(context, options);
    }

    @Override
    protected boolean matchesCommit(@NotNull CommitSelection5 cs) {
        return cs.getSelectedCommit() != null;
    }

    @Override
    protected void applyToCommit(@NotNull CommitSelection5 commitSelection5) {

        GraphCommit commit = commitSelection5.getSelectedCommit();
        // A null selection makes the run a no-op instead of passing null to the starter.
        if (commit == null) {
            return;
        }

        starter.startInteractiveRebase(commit);
    }
}

/*
 * Repository task that checks out a given commit for BisectTryCommitAction. It runs the clean
 * check first, then hands the commit, host view, options, git settings and the action's conflict
 * handler to CheckoutOperation. It returns no follow-up task.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CheckoutTask extends AbstractModeView {

    @Override
    @Nullable
    protected EdtTask runOnRepository(@NotNull TaskContext taskContext, @NotNull RepositoryClient repoClient, @NotNull CommandOutputSink commandOutput, @NotNull RepositoryChangeListener changeListener, @NotNull ProgressSink progressSink, @NotNull Flag flag) throws GitException {
        LOG.debug("Checkout " + taskContext + " (commitId=" + commitId + ")");
        // Called before performCheckout, with a label that names the operation being checked.
        checkClean("checking out commit", repoClient);
        CheckoutOperation.performCheckout(commitId, false, null, false, null, taskContext, repoClient, commandOutput, changeListener, "Check Out", null, selection, context, context.getGitSettings(), progressSink, flag, action.conflictHandler);
        // No follow-up EdtTask is returned once the checkout completes.
        return null;
    }

    CheckoutTask(BisectTryCommitAction action, RepoPaths e, NamedRef2 commitId, OperationHost selection, ActionOptions context) {
        super(e);
        this.action = action;
        this.commitId = commitId;
        this.selection = selection;
        this.context = context;
    }

    final NamedRef2 commitId;
    final OperationHost selection;
    final ActionOptions context;
    final BisectTryCommitAction action;
}

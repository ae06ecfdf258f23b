/*
 * Repository action that opens RevertDialog for a branch node and, on confirmation, hands the
 * dialog to RevertResumeConfirm to start the revert. It is enabled only when the node's repository
 * has a branch. perform stops early when the repository fails checkNotEmptyAndValid. The static
 * warnIfRevertInProgress lets other actions detect that the repository is in the REVERTING state.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RevertHandler extends AbstractRepositoryItem {
    private final LogRootSettingsProvider historyState;
    private final CacheProvider stateListener;
    private final ViewContext actionFactory;

    public static boolean warnIfRevertInProgress(@NotNull final RepositoryInfo repository, @NotNull final ActionContext3 context) {
        // Any state other than REVERTING returns false and shows nothing; true means the
        // in-progress notice was queued.
        if (repository.getRepoState() != RepositoryState.REVERTING) {
            return false;
        }

        MessageDialogs.showInfoLater(
                "sgRevertInProgress",
                RevertTexts.getRevertId(),
                "There is currently a Revert in progress.",
                "You have to finish the Revert before you can continue. To finish the Revert use Commit, to abort use Discard.",
                false,
                context.getShellScope()
        );
        return true;
    }


    public RevertHandler(final BranchNode3 node,
                         final LogRootSettingsProvider historyState,
                         final CacheProvider stateListener,
                         final ViewContext actionFactory,
                         final ActionContext2 context,
                         final ActionOptions options) {
        super(node, context, options);
        this.historyState = historyState;
        this.stateListener = stateListener;
        this.actionFactory = actionFactory;
        // initialize() runs after the three fields are assigned, so they are already set if it
        // reads them.
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull final CommandAwareComponent model) {
        final BranchNode3 node = (BranchNode3) model;
        // The repository may be null here, and hasBranch receives it as is.
        return RepositoryActionBase.hasBranch(node.getRepositoryOrNull());
    }

    @Override
    protected void perform(@NotNull final Object model) {
        final BranchNode3 node = (BranchNode3) model;
        // perform requires a repository, unlike isEnabled, which tolerates null.
        final ScopedRepo repo = Assertions.requireNotNull(node.getRepository());
        if (!RepositoryActionBase.checkNotEmptyAndValid(repo, RevertTexts.getRevertId(), context.getShellScope())) {
            return;
        }

        // A null warning is passed to the dialog unchanged.
        final String warning = GitFlowConfig.getDirectMasterWarning(repo, "reverting");

        final RevertDialog dialog = new RevertDialog(repo, warning, historyState, stateListener, actionFactory, context, options);
        dialog.show(new RevertResumeConfirm(this, dialog, repo));
    }

}

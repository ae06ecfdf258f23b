/*
 * Action that turns the selected commit's label into a commit message. With a repository and a
 * selected commit, it adds the use-commit prefix through AbstractSquashAction, applies
 * StringUtils.surround, and passes the result to messageWriter. If showDetails is set, it then
 * reveals a head request through the history view.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class UseCommitMessageAction extends BaseFileAction
{
    private final RevelationListener historyView;
    private final LogGraphPresenter refStore;
    private final ChangeCallback messageWriter;
    private final DockPerspectives dockPerspectives;
    private final boolean showDetails;

    public UseCommitMessageAction(
        @NotNull RevelationListener historyView,
        @NotNull LogWindowSelection uiState,
        @NotNull LogGraphPresenter refStore,
        @NotNull ChangeCallback messageWriter,
        @NotNull DockPerspectives dockPerspectives,
        boolean showDetails)
    {
        super(uiState);

        this.historyView = historyView;
        this.refStore = refStore;
        this.messageWriter = messageWriter;
        this.dockPerspectives = dockPerspectives;
        this.showDetails = showDetails;

        refreshState();
    }

    protected boolean canUpdate(@NotNull LogWindowSelection uiState)
    {
        // Enabled only with a repository and a commit from getCommitNode(false, false, true), the
        // same query applyMessage uses.
        if(uiState.getRepositoryOrNull() == null)
            return false;

        final CommitNode selectedCommit = uiState.getCommitNode(false, false, true);
        return selectedCommit != null;
    }


    protected void applyMessage(@NotNull LogWindowSelection uiState)
    {
        final RepositoryInfo repository = uiState.getRepositoryOrNull();
        final CommitNode item = uiState.getCommitNode(false, false, true);
        if (repository == null || item == null)
            return;

        final String msg = item.getLabel();
        // A commit without a label leaves the message untouched.
        if (msg == null)
            return;

        String message = msg;
        message = AbstractSquashAction.addUseCommitPrefix(message);
        message = StringUtils.surround(message, " \t\r\n", false, true);

        messageWriter.onResult(repository, message);

        if (showDetails)
        {
            // The head request uses SET mode. If none can be created, the message has still been
            // written but nothing is revealed.
            final Revelation target = refStore.createHeadRequest(RefSelectionMode.SET, true);
            if (target == null)
                return;

            dockPerspectives.hasPerspective("details");
            target.setActive(false);
            historyView.onRevealedWithState(target, true, null);
        }
    }


    @Override
    protected boolean doAccept(@NotNull CommandAwareComponent k)
    {
        return canUpdate((LogWindowSelection) k);
    }


    @Override
    protected void execute(@NotNull Object rawUiState)
    {
        applyMessage((LogWindowSelection) rawUiState);
    }
}

/*
 * Offers undo of the last commit in the wt, history and refs sections, and only when the
 * repository state is NORMAL. execute builds an UndoLastCommitOperation and sets it as the
 * workspace's status source.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class UndoLastCommitAction extends RefTypeAction {
    public UndoLastCommitAction(RevisionViewModel model) {
        super(model, ViewSection.wt, ViewSection.history, ViewSection.refs);
    }

    @Override
    protected boolean canRun(@NotNull RepoContext event, @NotNull ActionContext context) {
        // The section check of RefTypeAction runs first, and the repository state is read only if
        // it passes.
        return super.canRun(event, context) && event.getRepository().getRepoState() == RepositoryState.NORMAL;
    }

    @Override
    protected void execute(@NotNull RepoContext event, @NotNull ActionContext context) {
        final RepositoryInfo repo = event.getRepository();
        final ActionOptions controller = context.getUiContext();
        final RepositoryRefresher callback = context.getWorkspace();

        final UndoLastCommitOperation operation = new UndoLastCommitOperation(repo, callback, controller);
        // The operation is only handed to setStatusSource here; nothing is submitted directly.
        callback.setStatusSource(operation);
    }
}

/*
 * Commit-view action that can always run and opens the clean dialog for the context's repository
 * with the action's UI context, workspace and error handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CleanDialogAction extends AbstractCommitAction {

	public CleanDialogAction(RevisionViewModel historyData) {
		super(historyData);
	}

	@Override
	protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext userAction) {
		return true;
	}

	@Override
	protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext userAction) {
		CleanAction.open(repoContext.getRepository(), userAction.getUiContext(), userAction.getWorkspace(), getErrorHandler());
	}
}

/*
 * Delegates to AbortOperationAction: canRun asks it whether an operation is in progress, and
 * execute aborts through it with the executor, the UI context and the MenuItemNamer given at
 * construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Aborts the operation in progress in the repository, enabled only while one is in progress.
 */
public final class BlameAction extends AbstractCommitAction {

	private final MenuItemNamer historyOptions;

	public BlameAction(MenuItemNamer historyOptions, RevisionViewModel navigator) {
		super(navigator);
		this.historyOptions = historyOptions;
	}
	
	@Override
	protected boolean canRun(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		RepositoryInfo repo = repoCtx.getRepository();
		return AbortOperationAction.isOperationInProgress(repo);
	}
	
	@Override
	protected void execute(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		RepositoryInfo repo = repoCtx.getRepository();
		AbortOperationAction.abortOperation(repo, ctx.getExecutor(), ctx.getUiContext(), historyOptions);
	}

}

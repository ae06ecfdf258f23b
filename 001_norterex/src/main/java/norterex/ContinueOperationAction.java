/*
 * Thin wrapper over RebaseContinueAction: the flag fixed at construction goes to isContinuable in
 * canRun and to continueRebase in execute, so both calls receive the same value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class ContinueOperationAction extends AbstractCommitAction {

	private final boolean flag;
	
	public ContinueOperationAction(boolean flag, RevisionViewModel navigator) {
		super(navigator);
		this.flag = flag;
	}
	
	@Override
	protected boolean canRun(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		RepositoryInfo repo = repoCtx.getRepository();
		return RebaseContinueAction.isContinuable(repo, flag);
	}
	
	@Override
	protected void execute(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		RepositoryInfo repo = repoCtx.getRepository();
		RebaseContinueAction.continueRebase(repo, flag, null, ctx.getExecutor(), ctx.getUiContext());
	}

}

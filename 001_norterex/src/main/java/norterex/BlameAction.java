package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows blame for the repository, enabled only where blame support reports it as available.
 */
public final class BlameAction extends AbstractCommitAction {

	private final MenuItemNamer historyOptions;

	public BlameAction(MenuItemNamer historyOptions, RevisionViewModel navigator) {
		super(navigator);
		this.historyOptions = historyOptions;
	}
	
	@Override
	protected boolean canRun(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		Repository3 repo = repoCtx.getRepository();
		return BlameSupport.isAvailable(repo);
	}
	
	@Override
	protected void execute(@NotNull RepoContext repoCtx, @NotNull ActionContext ctx) {
		Repository3 repo = repoCtx.getRepository();
		BlameSupport.showBlame(repo, ctx.getExecutor(), ctx.getUiContext(), historyOptions);
	}

}

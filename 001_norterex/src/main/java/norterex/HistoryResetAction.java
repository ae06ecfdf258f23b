/*
 * Resets the repository to the commit selected in the history, refs or reflog sections. Two static
 * factories build the two variants, which differ only in keepStaged. execute derives two flags
 * from that field, the selected node and a global setting, and leaves confirmation and the reset
 * itself to ResetToCommitCommand.confirmReset.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import org.jetbrains.annotations.NotNull;

public final class HistoryResetAction extends RefTypeAction
{
	/**
	 * Shared by all instances and read anew on each execute; because the setting defaults to
	 * false, confirmReset gets true for its second flag unless the setting is switched on.
	 */
	private static final BooleanProperty allowDirtyProp = new AllowDirtyWtProp();

	public static Action create(RevisionViewModel revisionViewModel)
	{
		return new HistoryResetAction(false, revisionViewModel);
	}

	public static Action createWithDirtyCheck(RevisionViewModel revisionViewModel)
	{
		return new HistoryResetAction(true, revisionViewModel);
	}

	private final boolean keepStaged;

	private HistoryResetAction(boolean keepStaged, RevisionViewModel revisionViewModel)
	{
		super(revisionViewModel, ViewSection.history, ViewSection.refs, ViewSection.reflog);
		this.keepStaged = keepStaged;
	}

	@Override
	protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		// Requires a selected tree node with a commit id and a repository in NORMAL state, with no
		// merge or rebase in progress.
		return super.canRun(repoContext, actionContext) &&
			repoContext.getTreeOptions().firstCommit() != null &&
			repoContext.getTreeOptions().firstCommit().getCommitId() != null &&
			repoContext.getRepository().getRepoState() == RepositoryState.NORMAL;
	}

	@Override
	protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		final RepositoryInfo repository = repoContext.getRepository();
		final RefNodeInfo target = repoContext.getTreeOptions().firstCommit();
		final Sha1Digest commitId = Assertions.requireNotNull(target.getCommitId());
		final ActionOptions uiContext = actionContext.getUiContext();

		// The first flag is true only for an instance built by createWithDirtyCheck whose target
		// is not HEAD, so a reset onto HEAD always passes false.
		ResetToCommitCommand.confirmReset(
			keepStaged && !target.isHead(),
			!allowDirtyProp.getValueSynchronized(),
			repository,
			commitId,
			actionContext.getExecutor(),
			null,
			uiContext
		);
	}
}

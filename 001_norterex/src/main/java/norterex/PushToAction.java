/*
 * Pushes the ref of a selected branch, or failing that of a selected remote, through a
 * PushDispatcher. findTarget picks the ref the same way for canRun and execute. The static
 * applyChange builds a fresh PushTargetService and PushDispatcher from the action context, reads
 * the repository's push settings and pushes a one-element ref list. Because applyChange is static
 * and takes its settings as parameters, it needs no instance of the action.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PushToAction extends AbstractBranchAction
{
	private final RepositorySettingsFactory settingsFactory;
	private final GitSettings gitSettings;

	public PushToAction(@NotNull RevisionViewModel revisionViewModel, @NotNull RepositorySettingsFactory settingsFactory, @NotNull GitSettings gitSettings)
	{
		super(revisionViewModel);
		this.settingsFactory = settingsFactory;
		this.gitSettings = gitSettings;
	}

	@Override
	protected boolean canRun(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		return findTarget(repoContext) != null;
	}

	@Override
	protected void execute(@NotNull RepoContext repoContext, @NotNull ActionContext actionContext)
	{
		applyChange(Assertions.requireNotNull(findTarget(repoContext)), repoContext.getRepository(), actionContext, settingsFactory, gitSettings);
	}

	static void applyChange(@NotNull CommitRef3 commitRef, @NotNull RepositoryInfo repository, @NotNull ActionContext actionContext, @NotNull RepositorySettingsFactory settingsFactory1, @NotNull GitSettings gitSettings1)
	{
		final ActionContext3 executor = actionContext.getExecutor();
		final ActionOptions uiContext = actionContext.getUiContext();
		// A new service and dispatcher are built for each push, and the dispatcher shares the
		// executor and UI context of the service it wraps.
		final PushTargetService pushTargetService = new PushTargetService(executor, uiContext);
		final PushDispatcher pushDispatcher = new PushDispatcher(executor, uiContext, pushTargetService);

		// Per-repository settings are created on every call, and their push part is combined with
		// the global Git settings in PushTargetModel.
		final RepositorySettings repositorySettings = settingsFactory1.createSettings(repository);
		final PushSettings pushSettings = repositorySettings.getPushSettings();

		final PushTargetModel pushTargetModel = new PushTargetModel(pushSettings, gitSettings1);

		pushDispatcher.pushToRemote(repository, List.of(commitRef), pushTargetModel);
	}

	@Nullable
	private static CommitRef3 findTarget(@NotNull RepoContext repoContext)
	{
		final RefSelection2 selection = repoContext.getFileOptions();
		final PullRequestReviewBase branchItem = selection.getSingleBranch();
		if (branchItem != null && branchItem.getRef().isBranch())
			return branchItem.getRef();
		else
		{
			final BranchItem remote = selection.getSingleRemote();
			// Unlike PushBranchAction, this returns the ref rather than the item; a missing remote
			// yields null and disables the action.
			return remote != null ? remote.getRef() : null;
		}
	}
}

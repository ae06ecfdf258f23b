/*
 * Plugs GitHub into the review provider framework. It reports GitHub labels and images and accepts
 * a source only when ReviewUpdater finds a GitHub configuration for it. It creates a
 * GitHubProjectRefresh as the synchronizer for a selection.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class GitHubProvider extends ReviewProvider
{
	public GitHubProvider ( @NotNull ServiceLocator config )
	{
		super( config );
	}

	@Override
	public ChangeGroup getSnapshot()
	{
		return PullRequestLabels.GITHUB_LABELS;
	}

	@Override
	public @NotNull ProviderOperation createSynchronizer (
		@NotNull SourceSelection        selection,
		boolean                      userInitiated,
		Set                 repositoryFilter,
		RepositoryClientFactory                     connectionRetryer,
		IncomingMarkerManager showIncomingChangesInProjectTree,
		ServiceLocator                    config,
		ShellScope                               messages )
	{
		// userInitiated becomes forceRefresh, which also decides whether the refresh may show
		// failure dialogs.
		return new GitHubProjectRefresh(
			selection,
			showIncomingChangesInProjectTree,
			userInitiated,
			repositoryFilter,
			config,
			messages );
	}

	@Override
	public boolean canHandle (
		@NotNull SourceSelection source,
		@NotNull ServiceLocator   config )
	{
		return ReviewUpdater.hasGitHubConfig(
			source,
			config );
	}

	@Override
	public ImageSet getMode()
	{
		return GitHubHost.IMAGES;
	}
}

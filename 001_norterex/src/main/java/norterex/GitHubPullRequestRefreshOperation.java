/*
 * Finishes work on a single pull request. It reloads the pull request through a client bound to
 * the repository of its branch ref. It then refreshes the pull request's own repository and the
 * branch ref's repository in the listener. It deletes the local ref made for the pull request, and
 * it posts reviewText as a review if one was given.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitHubPullRequestRefreshOperation extends ReviewUpdater
{
	/**
	 * Null means no review is posted.
	 */
	private final String                reviewText;
	private final GitHubPullRequestReference pullRequest;

	public GitHubPullRequestRefreshOperation (
		@NotNull GitHubPullRequestReference pullRequest,
		@Nullable String          reviewText,
		@NotNull ServiceLocator           config,
		SessionProvider         outputHandle )
	{
		super( config, outputHandle );

		this.reviewText = reviewText;

		this.pullRequest = pullRequest;
	}

	@Override
	protected void postComment (
		@NotNull RepoPaths          paths,
		@NotNull PullRequestClient               pullRequestClient,
		@NotNull PullRequestCache                state,
		@NotNull RepositoryClient                    client,
		@NotNull CommandOutputSink output,
		@NotNull RepositoryChangeListener         changeListener,
		@NotNull TouchedProviderListener      listener,
		@NotNull ProgressSink                    sink,
		@NotNull Flag                     cancellation,
		@NotNull ShellScope                            messages )
		throws IOException, GitException
	{
		GitHubPullRequest item = (GitHubPullRequest) pullRequest.getEdge();

		TargetRepositoryLocation ref = ( (GitHubPullRequest) pullRequest.getEdge() ).getBranchRef();

		// Reload and review go to the branch ref's repository, not the repository the given client
		// was created for.
		PullRequestClient baseClient = pullRequestClient.withRepository( (GitHubRepository) ref.getRepositoryId() );
		baseClient.reloadPullRequest( item );

		GitHubRepository repository = (GitHubRepository) item.getRepository().getRepositoryId();
		// Only the pull request's own repository is null-checked; the branch ref's repository is
		// refreshed unconditionally below.
		if ( repository != null )
		{
			listener.refresh( repository );
		}

		listener.refresh( ref.getRepositoryId() );

		OutputListener writer = output.getMonitor();

		CommitRef3 name = PullRequestRef.refOf( item );

		// Deletes the local ref named by PullRequestRef.refOf for this pull request, with output
		// going to the sink's monitor.
		client.createRefCommand().deleteRef( name, writer );

		if ( reviewText != null )
		{
			baseClient.addReview( item, reviewText );
		}
	}
}

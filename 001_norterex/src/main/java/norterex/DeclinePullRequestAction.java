/*
 * Declines a Bitbucket Server pull request through the pull request service, first posting a
 * comment when a text was given. It then asks the refresh listener to reload the owning repository
 * so the changed state shows up.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DeclinePullRequestAction extends StashActionBase {

	private final BitbucketServerPullRequestReference owner;
	private final String name;

	public DeclinePullRequestAction(
		@NotNull BitbucketServerPullRequestReference owner,
		@Nullable String name,
		ServiceLocator configuration) {
		super(configuration);
		this.owner = owner;
		this.name = name;
	}

	@Override
	protected void execute(
		@NotNull RepoPaths paths,
		@NotNull BitBucketPullRequestService pullRequestService,
		@NotNull RepositoryClient rm,
		@NotNull CommandOutputSink output,
		@NotNull RepositoryChangeListener changeListener,
		@NotNull TouchedProviderListener refreshListener,
		@NotNull ProgressSink progressSink,
		@NotNull Flag abortionRequester,
		@NotNull ShellScope notifier) {
		// The cast assumes the owner holds a BitbucketServerPullRequest; another type throws ClassCastException.
		BitbucketServerPullRequest pullRequest = (BitbucketServerPullRequest) owner.getEdge();
		// A null name means no comment is posted; the decline still goes ahead.
		if (name != null) {
			pullRequestService.createComment(name, null, pullRequest);
		}

		pullRequestService.declinePullRequest(pullRequest);
		// Runs only after the decline call returns, so the reload sees the declined state.
		refreshListener.refresh(owner.getRepository());
	}
}

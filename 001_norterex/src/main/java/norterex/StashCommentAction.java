/*
 * Posts a comment on the Bitbucket Server pull request that a given commit belongs to. execute
 * looks the commit up in the provider's cached state for the repository, then sends the text and
 * anchor to the service. A commit with no pull-request node is rejected with a GitException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StashCommentAction extends StashActionBase {

	private final Sha1Digest commitId;
	private final String text;
	private final CommentAnchor anchor;
	private final BitbucketServerProvider provider;

	public StashCommentAction(
		@NotNull Sha1Digest commitId,
		@Nullable CommentAnchor anchor,
		@NotNull String text,
		BitbucketServerProvider provider,
		ServiceLocator serviceLocator) {
		super(serviceLocator);
		this.commitId = commitId;
		this.anchor = anchor;
		this.text = text;
		this.provider = provider;
	}

	@Override
	protected void execute(
		@NotNull RepoPaths ctx,
		@NotNull BitBucketPullRequestService target,
		@NotNull RepositoryClient client,
		@NotNull CommandOutputSink output,
		@NotNull RepositoryChangeListener changeListener,
		@NotNull TouchedProviderListener refreshListener,
		@NotNull ProgressSink progressSink,
		@NotNull Flag abort,
		@NotNull ShellScope scope) throws GitException {

		// find the pull request node for this commit
		BitbucketServerPullRequestReference item = (BitbucketServerPullRequestReference) HostingDataCache.findNodeFor(commitId, provider.getState(ctx));
		// A null node means the commit is not known in the cached state, so there is no pull
		// request to attach the comment to.
		if (item == null) {
			throw new GitException(
				"Can't add comment to plain commit.",
				"You have to fetch a pull request first, select the resulting merge commit and add comments there.");
		}
		// The node's edge is cast to the pull request the service posts the comment on.
		target.createComment(text, anchor, (BitbucketServerPullRequest) item.getEdge());
	}

}

/*
 * Builds Bitbucket Server tasks for the generic MergeFactory calls. Each override casts its
 * generic activity, node or repository id to the Bitbucket Server type and delegates to a typed
 * create method that constructs the action. createMerge adds a comment, createMergeForChange
 * deletes one, createRefMerge replies, createRefMergeFromPath updates, and createMergeForNode
 * builds a DeclinePullRequestAction. Update, delete and reply actions receive this factory and its
 * stored ServiceLocator. The comment and decline actions receive the context argument instead.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StashActionFactory implements MergeFactory {

	/**
	 * Passed to the update, delete and reply actions; the comment and decline methods use their
	 * own context parameter instead.
	 */
	private final ServiceLocator context;
	/**
	 * Handed to StashCommentAction, which reads its state to find the pull request a commit
	 * belongs to.
	 */
	private final BitbucketServerProvider commitMapper;

	public StashActionFactory(
		ServiceLocator context,
		BitbucketServerProvider commitMapper) {
		this.context = context;
		this.commitMapper = commitMapper;
	}

	public HostingRepositoryTask createCommentAction(
		@NotNull Sha1Digest commitId,
		@NotNull CommentAnchor anchor,
		int lineNumber,
		@NotNull String comment,
		@NotNull SourceSelection selection,
		@NotNull BitbucketServerRepositoryId repositoryId,
		@NotNull ServiceLocator context,
		@NotNull ProviderRefreshRequester refreshListener,
		@NotNull ShellScope scope) {
		// The action gets the context argument rather than the field, and commitMapper as its
		// provider.
		return new StashCommentAction(commitId, anchor, comment, commitMapper, context);
	}

	public HostingRepositoryTask createUpdateCommentAction(
		@NotNull BaseComment comment,
		@NotNull String project,
		@NotNull SourceSelection selection,
		@NotNull BitbucketServerRepositoryId repositoryId,
		@NotNull ProviderRefreshRequester refreshListener,
		@NotNull ShellScope scope) {
		// Updates the comment with the project text.
		return new StashUpdateCommentAction(this, context, comment, project);
	}

	public HostingRepositoryTask createDeleteCommentAction(
		@NotNull BaseComment comment,
		@NotNull SourceSelection selection,
		@NotNull BitbucketServerRepositoryId repositoryId,
		@NotNull ProviderRefreshRequester refreshListener,
		@NotNull ShellScope scope) {
		// Deletes the comment, without a project.
		return new StashDeleteCommentAction(this, context, comment);
	}

	public HostingRepositoryTask createReplyCommentAction(
		@NotNull BaseComment comment,
		@NotNull String project,
		@NotNull SourceSelection selection,
		@NotNull BitbucketServerRepositoryId repositoryId,
		@NotNull ProviderRefreshRequester refreshListener,
		@NotNull ShellScope scope) {
		// Replies to the comment with the project text.
		return new StashReplyCommentAction(this, context, comment, project);
	}

	public HostingRepositoryTask createCommentOnMergeAction(
		@NotNull BitbucketServerPullRequestReference item,
		@Nullable String comment,
		@NotNull SourceSelection selection,
		@NotNull ProviderRefreshRequester refreshListener,
		@NotNull ServiceLocator context,
		@NotNull ShellScope scope) {
		// Returns a DeclinePullRequestAction carrying the optional comment text and the given
		// context.
		return new DeclinePullRequestAction(item, comment, context);
	}

	@Override
	public HostingRepositoryTask createMergeForNode(
		@NotNull DirectedRelation node,
		@Nullable String comment,
		@NotNull SourceSelection selection,
		@NotNull ProviderRefreshRequester refreshListener,
		@NotNull ServiceLocator context,
		@NotNull ShellScope scope) {
		// The node must be a BitbucketServerPullRequestReference, or the cast throws ClassCastException.
		return createCommentOnMergeAction((BitbucketServerPullRequestReference) node, comment, selection, refreshListener, context, scope);
	}

	@Override
	public HostingRepositoryTask createMergeForChange(
		@NotNull AbstractPullRequestActivity change,
		@NotNull SourceSelection selection,
		@NotNull RepositoryId repositoryId,
		@NotNull ProviderRefreshRequester refreshListener,
		@NotNull ShellScope scope) {
		// Change activities must be BaseComment and repository ids BitbucketServerRepositoryId for this factory;
		// other types throw ClassCastException.
		return createDeleteCommentAction((BaseComment) change, selection, (BitbucketServerRepositoryId) repositoryId, refreshListener, scope);
	}

	@Override
	public HostingRepositoryTask createRefMerge(
		@NotNull AbstractPullRequestActivity change,
		@NotNull String project,
		@NotNull SourceSelection selection,
		@NotNull RepositoryId repositoryId,
		@NotNull ProviderRefreshRequester refreshListener,
		@NotNull ShellScope scope) {
		// Reply path: same casts as createMergeForChange, with project passed as the reply text.
		return createReplyCommentAction((BaseComment) change, project, selection, (BitbucketServerRepositoryId) repositoryId, refreshListener, scope);
	}

	@Override
	public HostingRepositoryTask createRefMergeFromPath(
		@NotNull AbstractPullRequestActivity change,
		@NotNull String project,
		@NotNull SourceSelection selection,
		@NotNull RepositoryId repositoryId,
		@NotNull ProviderRefreshRequester refreshListener,
		@NotNull ShellScope scope) {
		// Update path: same casts, with project passed as the new comment text.
		return createUpdateCommentAction((BaseComment) change, project, selection, (BitbucketServerRepositoryId) repositoryId, refreshListener, scope);
	}

	@Override
	public HostingRepositoryTask createMerge(
		@NotNull Sha1Digest commitId,
		@NotNull CommentAnchor anchor,
		int lineNumber,
		@NotNull String comment,
		@NotNull SourceSelection selection,
		@NotNull RepositoryId repositoryId,
		@NotNull ServiceLocator context,
		@NotNull ProviderRefreshRequester refreshListener,
		@NotNull ShellScope scope) {
		// Only the repository id is cast; a non-Bitbucket Server id throws ClassCastException.
		return createCommentAction(commitId, anchor, lineNumber, comment, selection, (BitbucketServerRepositoryId) repositoryId, context, refreshListener, scope);
	}

}

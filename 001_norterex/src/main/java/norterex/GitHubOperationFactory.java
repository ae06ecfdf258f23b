/*
 * Builds the GitHub task for each kind of merge-factory request. Each overridden MergeFactory
 * method takes generic types, casts them to GitHub-specific ones and forwards them to a typed
 * create method. That method constructs a task that shares this factory's host and gets either the
 * stored settings or the settings argument. A cast fails with ClassCastException when a non-GitHub
 * relation, activity or repository id is passed.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitHubOperationFactory implements MergeFactory {
	/**
	 * Settings given to the named-operation and comment-deleting tasks; methods with their own
	 * settings parameter pass that instead.
	 */
	private final ServiceLocator settings;
	/**
	 * GitHub host passed to every task this factory builds.
	 */
	private final GitHubHost cache;

	public GitHubOperationFactory(ServiceLocator settings, GitHubHost cache) {
		this.settings = settings;
		this.cache = cache;
	}

	/**
	 * Builds a PullRequestCommenter from the commit key, the anchor's line and file, and the body,
	 * passing the settings argument rather than the field.
	 */
	public HostingRepositoryTask createPullRequestComment(@NotNull Sha1Digest pullReqKey, 
			@NotNull CommentAnchor comment, 
			int retryCount, 
			@NotNull String body,
	                                @NotNull SourceSelection source, 
	                                @NotNull GitHubRepository id, 
	                                @NotNull ServiceLocator settings, 
	                                @NotNull ProviderRefreshRequester refreshListener, 
	                                @NotNull ShellScope shellScope) {
		return new PullRequestCommenter(cache, settings, pullReqKey, comment.getLine(), comment.getFile(), body);
	}

	/**
	 * The activity and ref go to a ThreadResolveVisitor; createRefMergeFromPath routes here with
	 * its accountId as the ref.
	 */
	public HostingRepositoryTask createNamedOperation(@NotNull ActivityItem changeItem, 
	                                       @NotNull String ref, 
	                                       @NotNull SourceSelection source, 
	                                       @NotNull GitHubRepository id, 
	                                       @NotNull ProviderRefreshRequester refreshListener, 
	                                       @NotNull ShellScope shellScope) {
		return new ThreadResolveVisitor(this, settings, cache, changeItem, ref);
	}

	/**
	 * Always throws BugException; createRefMerge routes here, so that request never yields a task.
	 */
	public HostingRepositoryTask createUnsupportedOperation(@NotNull ActivityItem changeItem, 
	                                             @NotNull String accountId, 
	                                             @NotNull SourceSelection source, 
	                                             @NotNull GitHubRepository repositoryId, 
	                                             @NotNull ProviderRefreshRequester refreshListener, 
	                                             @NotNull ShellScope shellScope) {
		throw new BugException();
	}

	/**
	 * Wraps the activity in a GitHubCommentDeleter; reached from createMergeForChange.
	 */
	public HostingRepositoryTask createOperation(@NotNull ActivityItem changeItem, 
	                                  @NotNull SourceSelection source, 
	                                  @NotNull GitHubRepository id, 
	                                  @NotNull ProviderRefreshRequester refreshListener, 
	                                  @NotNull ShellScope shellScope) {
		return new GitHubCommentDeleter(this, settings, cache, changeItem);
	}

	/**
	 * Creates a refresh operation for the referenced pull request branches; localRef may be null
	 * and is passed on unchanged.
	 */
	public HostingRepositoryTask createRemoteBranchOperation(@NotNull GitHubPullRequestReference remoteBranches, 
	                                              @Nullable String localRef, 
	                                              @NotNull SourceSelection source, 
	                                              @NotNull ProviderRefreshRequester refreshListener, 
	                                              @NotNull ServiceLocator settings, 
	                                              @NotNull ShellScope shellScope) {
		return new GitHubPullRequestRefreshOperation(remoteBranches, localRef, settings, cache);
	}

	/**
	 * relation must be a GitHubPullRequestReference; name becomes the local ref of the refresh
	 * operation.
	 */
	@Override
	public HostingRepositoryTask createMergeForNode(@NotNull DirectedRelation relation, 
	                                     @Nullable String name, 
	                                     @NotNull SourceSelection source, 
	                                     @NotNull ProviderRefreshRequester refreshListener, 
	                                     @NotNull ServiceLocator settings, 
	                                     @NotNull ShellScope shellScope) {
		return createRemoteBranchOperation((GitHubPullRequestReference)relation, name, source, refreshListener, settings, shellScope);
	}

	/**
	 * The activity must be an ActivityItem and id a GitHubRepository, or the casts throw.
	 */
	@Override
	public HostingRepositoryTask createMergeForChange(@NotNull AbstractPullRequestActivity changeItem, @NotNull SourceSelection source, @NotNull RepositoryId id, @NotNull ProviderRefreshRequester refreshListener, @NotNull ShellScope shellScope) {
		return createOperation((ActivityItem)changeItem, source, (GitHubRepository)id, refreshListener, shellScope);
	}

	@Override
	public HostingRepositoryTask createRefMerge(@NotNull AbstractPullRequestActivity changeItem, @NotNull String accountId, @NotNull SourceSelection source, @NotNull RepositoryId id, @NotNull ProviderRefreshRequester refreshListener, @NotNull ShellScope shellScope) {
		return createUnsupportedOperation((ActivityItem)changeItem, accountId, source, (GitHubRepository)id, refreshListener, shellScope);
	}

	/**
	 * The request's accountId becomes the ref of the named operation.
	 */
	@Override
	public HostingRepositoryTask createRefMergeFromPath(@NotNull AbstractPullRequestActivity changeItem, @NotNull String accountId, @NotNull SourceSelection source, @NotNull RepositoryId id, @NotNull ProviderRefreshRequester refreshListener, @NotNull ShellScope shellScope) {
		return createNamedOperation((ActivityItem)changeItem, accountId, source, (GitHubRepository)id, refreshListener, shellScope);
	}

	/**
	 * Entry point for posting a pull request comment; id must be a GitHubRepository.
	 */
	@Override
	public HostingRepositoryTask createMerge(@NotNull Sha1Digest pullReqKey, 
	                              @NotNull CommentAnchor comment, 
	                              int retryCount, 
	                              @NotNull String body, 
	                              @NotNull SourceSelection source, 
	                              @NotNull RepositoryId id, 
	                              @NotNull ServiceLocator settings, 
	                              @NotNull ProviderRefreshRequester refreshListener, 
	                              @NotNull ShellScope shellScope) {
		return createPullRequestComment(pullReqKey, comment, retryCount, body, source, (GitHubRepository)id, settings, refreshListener, shellScope);
	}
}

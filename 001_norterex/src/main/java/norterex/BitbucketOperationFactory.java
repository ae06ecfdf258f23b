package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maps the generic hosting actions onto Bitbucket operations; the public overrides cast the
 * generic types down to Bitbucket ones and fail with ClassCastException on other hosts.
 */
class BitbucketOperationFactory implements MergeFactory {
	private final ServiceLocator context;
	private final BitbucketProvider sourceFactory;
	
	public BitbucketOperationFactory(final ServiceLocator context, final BitbucketProvider sourceFactory) {
		this.context = context;
		this.sourceFactory = sourceFactory;
	}
	
	/**
	 * lineNumber, source, repo, refresh and scope are ignored; the comment position comes from the
	 * anchor alone.
	 */
	public HostingRepositoryTask createRemoteOperation(@NotNull final Sha1Digest commit, @NotNull final CommentAnchor anchor, 
			final int lineNumber, @NotNull final String message, @NotNull final SourceSelection source,
			@NotNull final BitbucketRepositoryId repo, @NotNull final ServiceLocator context, @NotNull final ProviderRefreshRequester refresh, 
			@NotNull final ShellScope scope) {
		return new AddCommentAction(commit, anchor, message, sourceFactory, context);
	}
	
	/**
	 * Builds the reply action; the text parameter is named from but carries the reply body.
	 */
	public HostingRepositoryTask createNamedOperation(@NotNull final AbstractRevisionBase details, @NotNull final String from,
			@NotNull final SourceSelection source, @NotNull final BitbucketRepositoryId repo, @NotNull final ProviderRefreshRequester refresh,
			@NotNull final ShellScope scope) {
		return new BitbucketSingleOperation(this, context, details, from);
	}
	
	/**
	 * Builds the comment-update action with the new text.
	 */
	public HostingRepositoryTask createAlternateOperation(@NotNull final AbstractRevisionBase details, @NotNull final String text,
			@NotNull final SourceSelection source, @NotNull final BitbucketRepositoryId repo, @NotNull final ProviderRefreshRequester refresh,
			@NotNull final ShellScope scope) {
		return new BitbucketSecondaryOperation(this, context, details, text);
	}
	
	/**
	 * Builds the comment-delete action.
	 */
	public HostingRepositoryTask createSimpleOperation(@NotNull final AbstractRevisionBase details, @NotNull final SourceSelection source,
			@NotNull final BitbucketRepositoryId repo, @NotNull final ProviderRefreshRequester refresh, @NotNull final ShellScope scope) {
		return new BitbucketSimpleOperation(this, context, details);
	}
	
	/**
	 * Builds the decline action; the message may be null. Uses the passed-in context rather than
	 * the factory's field.
	 */
	public HostingRepositoryTask createConfigOperation(@NotNull final RepositoryPullRequest details, @Nullable final String message,
			@NotNull final SourceSelection source, @NotNull final ProviderRefreshRequester refresh, @NotNull final ServiceLocator context,
			@NotNull final ShellScope scope) {
		return new BitbucketRefreshOperation(details, message, context);
	}
	
	@Override
	public HostingRepositoryTask createMergeForNode(@NotNull final DirectedRelation pullRequest, @Nullable final String message,
			@NotNull final SourceSelection source, @NotNull final ProviderRefreshRequester refresh, @NotNull final ServiceLocator context,
			@NotNull final ShellScope scope) {
		// Declining a pull request is routed through createConfigOperation.
		return createConfigOperation((RepositoryPullRequest)pullRequest, message, source, refresh, context, scope);
	}
	
	@Override
	public HostingRepositoryTask createMergeForChange(@NotNull final AbstractPullRequestActivity comment, @NotNull final SourceSelection source,
			@NotNull final RepositoryId repo, @NotNull final ProviderRefreshRequester refresh, @NotNull final ShellScope scope) {
		// Deleting a comment is routed through createSimpleOperation.
		return createSimpleOperation((AbstractRevisionBase)comment, source, (BitbucketRepositoryId)repo, refresh, scope);
	}
	
	@Override
	public HostingRepositoryTask createRefMergeFromPath(@NotNull final AbstractPullRequestActivity comment, @NotNull final String text,
			@NotNull final SourceSelection source, @NotNull final RepositoryId repo, @NotNull final ProviderRefreshRequester refresh,
			@NotNull final ShellScope scope) {
		// Updating a comment is routed through createAlternateOperation.
		return createAlternateOperation((AbstractRevisionBase)comment, text, source, (BitbucketRepositoryId)repo, refresh, scope);
	}
	
	@Override
	public HostingRepositoryTask createRefMerge(@NotNull final AbstractPullRequestActivity comment, @NotNull final String text,
			@NotNull final SourceSelection source, @NotNull final RepositoryId repo, @NotNull final ProviderRefreshRequester refresh,
			@NotNull final ShellScope scope) {
		// Replying to a comment is routed through createNamedOperation.
		return createNamedOperation((AbstractRevisionBase)comment, text, source, (BitbucketRepositoryId)repo, refresh, scope);
	}
	
	@Override
	public HostingRepositoryTask createMerge(@NotNull final Sha1Digest commit, @NotNull final CommentAnchor anchor,
			final int lineNumber, @NotNull final String message, @NotNull final SourceSelection source,
			@NotNull final RepositoryId repo, @NotNull final ServiceLocator context, @NotNull final ProviderRefreshRequester refresh,
			@NotNull final ShellScope scope) {
		return createRemoteOperation(commit, anchor, lineNumber, message, source, (BitbucketRepositoryId)repo, context, refresh, scope);
	}
}

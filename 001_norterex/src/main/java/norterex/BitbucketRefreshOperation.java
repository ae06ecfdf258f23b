package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Declines a pull request with an optional message, then refreshes its repository.
 */
class BitbucketRefreshOperation extends BitbucketOperation {
	private final RepositoryPullRequest source;
	private final String label;
	
	public BitbucketRefreshOperation(@NotNull final RepositoryPullRequest source, @Nullable final String label, final ServiceLocator context) {
		super(context);
		this.source = source;
		this.label = label;
	}

	@Override
	protected void performOperation(@NotNull final RepoPaths paths, @NotNull final BitbucketPullRequests details, @NotNull final RepositoryClient client, @NotNull final CommandOutputSink output,
	                                @NotNull final RepositoryChangeListener changeListener,
	                                @NotNull final TouchedProviderListener refreshListener, @NotNull final ProgressSink sink, @NotNull final Flag flag, @NotNull final ShellScope scope) {
		// The cast assumes the pull request's edge is a RevisionDetails; anything else fails with
		// ClassCastException before the decline request is made.
		details.declinePullRequest((RevisionDetails)source.getEdge(), label);
		// The refresh runs only after the decline returns normally; any exception skips it.
		refreshListener.refresh(source.getRepository());
	}
}

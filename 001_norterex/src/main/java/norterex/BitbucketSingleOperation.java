package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Posts a reply under an existing comment. The factory argument is accepted but not stored.
 */
class BitbucketSingleOperation extends BitbucketOperation {
	final AbstractRevisionBase details;
	final String from;
	
	BitbucketSingleOperation(final BitbucketOperationFactory bitbucketOperationFactory, final ServiceLocator context, final AbstractRevisionBase details,
	                         final String text) {
		super(context);
		this.details = details;
		from = text;
	}

	@Override
	protected void performOperation(@NotNull final RepoPaths paths, @NotNull final BitbucketPullRequests details, @NotNull final RepositoryClient client, @NotNull final CommandOutputSink output,
	                                @NotNull final RepositoryChangeListener changeListener,
	                                @NotNull final TouchedProviderListener refreshListener, @NotNull final ProgressSink sink, @NotNull final Flag flag, @NotNull final ShellScope scope) {
		// this.details is the comment replied to; the parameter named details is the pull-request
		// API.
		details.replyToComment(this.details, from);
	}
}

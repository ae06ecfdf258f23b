package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes an existing comment. The factory argument is accepted but not stored.
 */
class BitbucketSimpleOperation extends BitbucketOperation {
	final AbstractRevisionBase details;
	
	BitbucketSimpleOperation(final BitbucketOperationFactory bitbucketOperationFactory, final ServiceLocator context, final AbstractRevisionBase details) {
		super(context);
		this.details = details;
	}

	@Override
	protected void performOperation(@NotNull final RepoPaths paths, @NotNull final BitbucketPullRequests details, @NotNull final RepositoryClient client, @NotNull final CommandOutputSink output,
	                                @NotNull final RepositoryChangeListener changeListener,
	                                @NotNull final TouchedProviderListener refreshListener, @NotNull final ProgressSink sink, @NotNull final Flag flag, @NotNull final ShellScope scope) throws IOException {
		// this.details is the comment to remove; the parameter named details is the pull-request
		// API.
		details.deleteComment(this.details);
	}
}

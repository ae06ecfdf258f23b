/*
 * Deletes one pull request comment through the pull request service when executed. Unlike the
 * decline action, it triggers no repository refresh afterwards.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * This action deletes the target comment.
 */
class StashDeleteCommentAction extends StashActionBase {

	/**
	 * The comment to delete, passed in as task at construction.
	 */
	final BaseComment target;

	StashDeleteCommentAction(StashActionFactory factory, ServiceLocator configuration, BaseComment task) {
		super(configuration);
		this.target = task;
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
		// The only call made; failures propagate from the service.
		pullRequestService.deleteComment(target);
	}
}

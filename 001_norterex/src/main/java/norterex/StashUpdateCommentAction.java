/*
 * Replaces the text of an existing comment through the pull request service, using the comment and
 * text captured at construction. execute makes this single call and triggers no refresh.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * This action updates the target comment with the given text via updateComment.
 */
class StashUpdateCommentAction extends StashActionBase {

	/**
	 * The comment to change, passed in as task.
	 */
	final BaseComment target;
	/**
	 * The new text, taken from the constructor's state argument.
	 */
	final String name;

	StashUpdateCommentAction(StashActionFactory factory, ServiceLocator configuration, BaseComment task, String state) {
		super(configuration);
		this.target = task;
		this.name = state;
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
		pullRequestService.updateComment(target, name);
	}
}

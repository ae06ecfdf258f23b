/*
 * Posts a reply to an existing comment through the pull request service, using the comment and
 * text captured at construction. execute makes this single call and triggers no refresh.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * This action posts the given text as a reply to the target comment.
 */
class StashReplyCommentAction extends StashActionBase {

	/**
	 * The comment being answered, passed in as task.
	 */
	final BaseComment target;
	/**
	 * The reply text, taken from the constructor's state argument.
	 */
	final String name;

	StashReplyCommentAction(StashActionFactory factory, ServiceLocator configuration, BaseComment task, String state) {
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
		pullRequestService.addCommentReply(target, name);
	}
}

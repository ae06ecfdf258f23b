package norterex;

import org.jetbrains.annotations.NotNull;

class ReviewDetailsRenderer extends AbstractReviewAction {
	final PullRequestActionRunner owner;

	ReviewDetailsRenderer(PullRequestActionRunner runner, RepoPaths treeData, ShellScope conflictHandler) {
		super(treeData, conflictHandler);

		this.owner = runner;
	}

	@Override
	protected void performReview(@NotNull RepositoryClient clientEnvironment, @NotNull PersonIdent2 ref, @NotNull CommandOutput2 operationContext, @NotNull ChangeListener6 modelListener, @NotNull ProgressSink progressMonitor2, @NotNull Flag progressMonitor, @NotNull ShellScope conflictHandler) throws GitException {
		// Stores the review on the pull request task first; the note below is added only when the
		// task has a URL.
		new PullRequestService2(clientEnvironment).updateReview(owner.outerAction.environment, null, owner.pullRequestTask.getTaskId(), ref);
		String url = owner.pullRequestTask.getUrl();
		if (url != null) {
			ClientSession session = new ClientSession(clientEnvironment);
			ReviewNote review = ReviewNote.create(ref, owner.outerAction.environment.getDefaultOptions(), null);
			// The note is attached to the current commit of the environment's Git executable, not
			// to the reviewed ref.
			session.createNote(HistoryTarget.ofCommit(owner.outerAction.environment.getGitExecutable().getCommit()), null, url, review.toMap());
		}

	}
}

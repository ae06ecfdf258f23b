package norterex;

import org.jetbrains.annotations.NotNull;

class ReviewDetailsRenderer extends AbstractReviewAction {
	final PullRequestActionRunner owner;

	ReviewDetailsRenderer(PullRequestActionRunner runner, RepoPaths treeData, ShellScope conflictHandler) {
		super(treeData, conflictHandler);

		this.owner = runner;
	}

	@Override
	protected void performReview(@NotNull RepositoryClient clientEnvironment, @NotNull PersonIdent2 ref, @NotNull CommandOutputSink operationContext, @NotNull RepositoryChangeListener modelListener, @NotNull ProgressSink progressMonitor2, @NotNull Flag progressMonitor, @NotNull ShellScope conflictHandler) throws GitException {
		// Stores the selected reviewers on the pull request first; the note below is added only when
		// the dialog has a comment.
		new ReviewNotesService(clientEnvironment).updateReview(owner.outerAction.pullRequest, null, owner.pullRequestTask.getSelectedUsers(), ref);
		String url = owner.pullRequestTask.getComment();
		if (url != null) {
			ClientSession session = new ClientSession(clientEnvironment);
			ReviewNote review = ReviewNote.create(ref, owner.outerAction.pullRequest.getSourceHead(), null);
			// The note goes on the target head commit and records the pull request head commit in
			// its metadata.
			session.createNote(HistoryTarget.ofCommit(owner.outerAction.pullRequest.getTargetHead()), null, url, review.toMap());
		}

	}
}

/*
 * Action that starts the review of a pull request. execute looks up the user's own earlier review
 * note in the repository. In the returned step, which receives a ShellScope, it opens a
 * ReviewDialog preset with that vote. The dialog is shown with a ReviewSubmitTask, which later
 * schedules PostReviewAction under this job's operation name.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class ReviewPullRequestJob extends Action {
	final String name;
	final ReviewPullRequest review;
	final RepositoryInfo repository;
	final ActionContext3 actionContext;
	private final ReviewProjectContext context;

	public ReviewPullRequestJob(@NotNull String text, @NotNull String operationName, @NotNull ReviewPullRequest review, @NotNull RepositoryInfo repository,
								@NotNull ActionContext3 actionContext,
								@NotNull ReviewProjectContext ctx) {
		this.name = operationName;
		this.review = review;
		this.repository = repository;
		this.actionContext = actionContext;
		this.context = ctx;
		setText(UiStrings.ellipsize(text));
	}

	@Override
	protected void execute() {
		actionContext.getCommandContext().run((freeServices, jobSetup, cwd, nonInteractiveProcess) -> {
			ReviewNoteEntry comment;
			// The client is closed before the dialog step runs, so only the found entry carries
			// over.
			try (RepositoryClient gitEnv = freeServices.createClientEnvironment(repository)) {
				comment = new ReviewNotesService(gitEnv).findOwnComment(review);
			}

			// the dialog starts with the vote of the own previous review, if any
			return pInfo -> {
				ReviewKind vote = comment != null ? comment.getKind() : null;
				final ReviewDialog dlg = new ReviewDialog(vote, context.getRepository().getBounds(), pInfo);
				dlg.show(new ReviewSubmitTask(this, pInfo, dlg));
			};
		});
	}

}

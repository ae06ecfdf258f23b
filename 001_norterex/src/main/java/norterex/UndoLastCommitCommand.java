/*
 * Decides how undoing the last commit starts. It opens a repository client, reads HEAD and the
 * tracking state, and returns a UI task that shows an info message, a warning or a confirmation
 * dialog. That dialog's affirm action, UndoLastCommitOkAction, reads the package-private fields to
 * register the UndoLastCommitTask that does the undo.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class UndoLastCommitCommand implements ConfigTask {
	final RepositoryInfo repository;
	final CommandContext operationFactory;
	final ActionOptions context;
	private final ChangeFilter2 pushedChecker;

	public UndoLastCommitCommand(RepositoryInfo repository, CommandContext operationFactory, ActionOptions context, ChangeFilter2 pushedChecker) {
		this.repository = repository;
		this.operationFactory = operationFactory;
		this.context = context;
		this.pushedChecker = pushedChecker;
	}

	@Override
	public EdtTask run(
			@NotNull RepositoryClientFactory factory, @NotNull ProgressSink progress, @NotNull Flag flag,
			@NotNull ShellScope scope) throws GitException {
		log.info("Undo last commit " + this.repository.getName());
		RepositoryClient client = factory.createClientEnvironment(this.repository);
		// The client is closed on every path. When createOperation throws, a failure while closing
		// is added as suppressed to that first error instead of replacing it.
		Throwable primaryError = null;

		EdtTask result;
		try {
			result = this.createOperation(client, flag);
		} catch (Throwable error) {
			primaryError = error;
			throw error;
		} finally {
			if (client != null) {
				if (primaryError != null) {
					try {
						client.close();
					} catch (Throwable closeError) {
						primaryError.addSuppressed(closeError);
					}
				} else {
					client.close();
				}
			}

		}

		return result;
	}

	protected EdtTask createConfirmDialog(RepositoryClient client, Repository6 repo, Sha1Digest commitId, Boolean pushed) throws GitException {
		Commit2 commit = Assertions.requireNotNull(repo.getCommit(commitId));
		String message = UndoCommitTexts.getConfirmMessage(pushed);
		String details = UndoCommitTexts.getConfirmDetails(
				pushed,
				CommitMessageUtils.shortenToShortLimit(commit.getMessage()),
				commit.getAuthorName(),
				commit.getAuthorDate(),
				this.context.getDateFormatProvider().getDefaultFileName().getDateFormat());
		// Message, details and date format are computed now, while the client is open; the
		// returned task only builds the dialog once it gets a scope.
		return scope ->
				new UndoLastCommitConfirmDialog(
						this,
						"sgUndoLastCommitConfirm",
						UndoCommitTexts.getName(),
						message,
						details,
						UndoCommitTexts.getUndoLabel(),
						pushed,
						scope)
						.setAffirmAction(new UndoLastCommitOkAction(this));
	}

	private EdtTask createOperation(RepositoryClient client, @NotNull Flag flag) throws GitException {
		Repository6 repo = client.openRepository();
		Sha1Digest headCommit = repo.getHeadCommit();
		// A null here, or a null head commit, sends control to the can't-undo message.
		Boolean upToDate = TrackingStatus.isUpToDate(client, flag);
		if (headCommit != null && upToDate != null) {
			boolean pushed = this.pushedChecker.matches(repo);
			// The warning is returned only when upToDate is true and the policy built from pushed
			// forbids modification. In every other case, including upToDate false, the confirm
			// dialog follows and receives upToDate as its pushed flag.
			if (upToDate && !this.context.getPolicy().create(pushed).isModifyAllowed()) {
				return scope ->
						MessageDialog2.warn(
								"sgUndoLastCommitCantModifyPushedCommit",
								UndoCommitTexts.getName(),
								PushStrings.getAlreadyPushedMessage(),
								PushStrings.getModifyPushedHelpMessage(),
								false,
								scope)
								.show(OptionHandler.NO_OP);
			} else {
				return this.createConfirmDialog(client, repo, headCommit, upToDate);
			}
		} else {
			return scope ->
					MessageDialog2.info(
							"sgUndoLastCommitCantUndo",
							UndoCommitTexts.getName(),
							UndoCommitTexts.getCantUndoMessage(),
							UndoCommitTexts.getNoCommitMessage(),
							false,
							scope)
							.show(OptionHandler.NO_OP);
		}
	}
}

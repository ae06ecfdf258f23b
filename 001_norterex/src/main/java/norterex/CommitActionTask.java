package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Completion of the commit dialog: once confirmed, the selected files are committed with the
 * entered message and options, and the pending message of the repository is used up.
 */
final class CommitActionTask extends OptionHandler2 {
	final WorkTreeCommitAction owner;
	final CommitDialog commitTask;
	final ChangeSet preselection;
	@Nullable
	final String pendingMessage;
	@Nullable
	final RepositoryInfo repository;

	CommitActionTask(WorkTreeCommitAction owner, CommitDialog commitTask, ChangeSet preselection, @Nullable String pendingMessage, @Nullable RepositoryInfo repository) {
		this.owner = owner;
		this.commitTask = commitTask;
		this.preselection = preselection;
		this.pendingMessage = pendingMessage;
		this.repository = repository;
	}

	@Override
	protected void resetCache() {
		final String message = this.commitTask.getCommitMessage();
		if (this.repository != null) {
			// A pending message that was committed is no longer pending.
			if (this.pendingMessage != null) {
				this.owner.messageProvider.storeMessage(this.repository, null);
			}
			this.owner.messageProvider.addToHistory(this.repository, message);
		}
		commit(this.owner, this.commitTask, new CommitMessageTemplate(message, null, this.owner.messageProvider));
	}

	/**
	 * Queues the commit of the files selected in the dialog; prepareAndShow tells whether amend was
	 * chosen.
	 */
	static void commit(WorkTreeCommitAction owner, CommitDialog commitTask, CommitMessageTemplate template) {
		owner.context.getCommandContext().registerCommand(
				new CommitFilesJob(commitTask.getSelectionInfo().getRefs(), template, commitTask.prepareAndShow(), commitTask.isSignoffSelected(), commitTask.isBypassHooks(), commitTask.getPushTask()),
				new OperationName(CommitStrings.getCommitLabel()));
	}
}

package norterex;

/**
 * Completion of the commit dialog of a resumed merge, cherry-pick or revert: once confirmed, the
 * selected changes are committed with the entered message.
 */
final class CommitSelectionTask extends OptionHandler2 {
	final CommitOperation3 owner;
	final CommitPanel3 commitTask;
	final CommitMessages messageProvider;
	final ChangeSet selection;
	final Repository3 repository;

	CommitSelectionTask(CommitOperation3 owner, CommitPanel3 commitTask, CommitMessages messageProvider, ChangeSet selection, Repository3 repository) {
		this.owner = owner;
		this.commitTask = commitTask;
		this.messageProvider = messageProvider;
		this.selection = selection;
		this.repository = repository;
	}

	@Override
	protected void resetCache() {
		CommitActionTask.commit(this.owner, this.commitTask, new CommitMessageTemplate(this.commitTask.getCommitMessage(), null, this.messageProvider));
	}
}

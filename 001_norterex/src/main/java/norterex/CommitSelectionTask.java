package norterex;

/**
 * Completion of the commit dialog of a resumed merge, cherry-pick or revert: once confirmed, the
 * index is committed with the entered message.
 */
final class CommitSelectionTask extends OptionHandler2 {
	final WorkTreeCommitAction owner;
	final CommitDialog commitTask;
	final CommitMessages messageProvider;
	final ChangeSet selection;
	final RepositoryInfo repository;

	CommitSelectionTask(WorkTreeCommitAction owner, CommitDialog commitTask, CommitMessages messageProvider, ChangeSet selection, RepositoryInfo repository) {
		this.owner = owner;
		this.commitTask = commitTask;
		this.messageProvider = messageProvider;
		this.selection = selection;
		this.repository = repository;
	}

	/**
	 * Git refuses a partial commit in these states, so the whole index is committed (CommitJob, as CommitRunner commits a
	 * merge), after staging the tracked changes when Local Changes or Commit All Changes was chosen.
	 */
	@Override
	protected void resetCache() {
		this.owner.context.getCommandContext().registerCommand(new CommitJob(this.repository, new CommitMessageTemplate(this.commitTask.getCommitMessage(), null, this.messageProvider),
				this.commitTask.isLocalChecked() ? 1 : 0, false, this.commitTask.isMergeSelected(), this.commitTask.isSignoffSelected(), this.commitTask.isBypassHooks(), commit -> {
				}), new OperationName(CommitStrings.getCommitLabel()));
	}
}

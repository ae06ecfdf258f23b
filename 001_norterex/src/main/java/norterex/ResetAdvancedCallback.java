package norterex;

/**
 * Submits a reset with the mode and working-tree flag chosen in the advanced dialog.
 */
class ResetAdvancedCallback extends BackgroundTask {
	final ResetAdvancedDialog dialog;
	final TreeData repository;
	final CommitId commitRef;
	final ActionOptions services;
	final ActionContext2 context;
	final ConflictHandler monitor;

	ResetAdvancedCallback(ResetAdvancedDialog dialog, TreeData repository, CommitId commitId, ActionOptions services, ActionContext2 context, ConflictHandler handler) {
		this.dialog = dialog;
		this.repository = repository;
		commitRef = commitId;
		this.services = services;
		this.context = context;
		monitor = handler;
	}

	@Override
	protected void resetCache() {
		final ResetMode2 resetType = dialog.getResetType();
		final boolean updateWorkingTree = dialog.isWorkingTreeUpdated();
		// Only a hard reset is blocked by local changes that were not stashed.
		final boolean checkLocalChanges = resetType == ResetMode2.HARD;

		// updateWorkingTree is passed as ResetOperation's updateIndex argument.
		final ResetOperation operation = new ResetOperation(updateWorkingTree, repository, commitRef, resetType, checkLocalChanges, services.getSettings().getRebaseOptions(), context.getResultCallback(), services, services.getChangeCallback(), monitor);
		context.getTaskRunner().submit(operation, ResetToCommitCommand.createSuccessOption());
	}
}

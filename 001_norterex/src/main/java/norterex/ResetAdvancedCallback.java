/*
 * Handles confirmation of ResetAdvancedDialog: it reads the chosen mode and flag from the dialog
 * and registers a ResetOperation with the command context. The dialog stores these values only as
 * it closes, so they are read here, after confirmation.
 */
package norterex;

class ResetAdvancedCallback extends OptionHandler2 {
	final ResetAdvancedDialog dialog;
	final RepoPaths repository;
	final Sha1Digest commitRef;
	final ActionOptions services;
	final ActionContext3 context;
	final ShellScope monitor;

	ResetAdvancedCallback(ResetAdvancedDialog dialog, RepoPaths repository, Sha1Digest commitId, ActionOptions services, ActionContext3 context, ShellScope handler) {
		this.dialog = dialog;
		this.repository = repository;
		commitRef = commitId;
		this.services = services;
		this.context = context;
		monitor = handler;
	}

	@Override
	protected void resetCache() {
		final GitResetMode resetType = dialog.getResetType();
		final boolean updateWorkingTree = dialog.isWorkingTreeUpdated();
		// Only a hard reset makes ResetOperation refuse a dirty working tree, and only when the
		// user has not chosen to stash.
		final boolean checkLocalChanges = resetType == GitResetMode.HARD;

		final ResetOperation operation = new ResetOperation(updateWorkingTree, repository, commitRef, resetType, checkLocalChanges, services.getHistoryProvider(), context.getOperationHost(), services, services.getChangeCallback(), monitor);
		context.getCommandContext().registerCommand(operation, ResetToCommitCommand.createSuccessOption());
	}
}

/*
 * Runs when the plain reset confirmation is accepted and registers a ResetOperation built entirely
 * from values fixed at construction. No dialog state is read, so the mode and the local-change
 * check are those decided before the question was shown.
 */
package norterex;

class ResetNormalCallback extends OptionHandler2 {
	final RepoPaths repository;
	final Sha1Digest commitRef;
	final GitResetMode resetType;
	final boolean checkLocalChanges;
	final GlobalStashSettingsProvider rebaseOptions;
	final ActionContext3 context;
	final ActionOptions services;
	final ShellScope monitor;

	ResetNormalCallback(RepoPaths repository, Sha1Digest commitId, GitResetMode resetType, boolean checkLocalChanges, GlobalStashSettingsProvider rebaseOptions, ActionContext3 context, ActionOptions services, ShellScope handler) {
		this.repository = repository;
		commitRef = commitId;
		this.resetType = resetType;
		this.checkLocalChanges = checkLocalChanges;
		this.rebaseOptions = rebaseOptions;
		this.context = context;
		this.services = services;
		monitor = handler;
	}

	@Override
	protected void resetCache() {
		// The leading false means ResetWorkingTreeStep passes false as the index flag to
		// checkoutFiles on this path.
		final ResetOperation operation = new ResetOperation(false, repository, commitRef, resetType, checkLocalChanges, rebaseOptions, context.getOperationHost(), services, services.getChangeCallback(), monitor);
		context.getCommandContext().registerCommand(operation, ResetToCommitCommand.createSuccessOption());
	}
}

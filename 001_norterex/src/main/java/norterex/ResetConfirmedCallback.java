/*
 * Unlike the other reset callbacks, this one uses submit rather than registerCommand, and it
 * passes the owner's context itself as the operation host; the history provider and change
 * callback come from the owner's options.
 */
package norterex;

/**
 * Submits the reset chosen through ResetCommitDialog once it confirms.
 */
class ResetConfirmedCallback extends OptionHandler2 {
	final ResetCommitDialog resetTask;
	final ScopedRepo repositoryNode;
	final ShellScope monitor;
	final ResetToCommitCommand owner;

	ResetConfirmedCallback(ResetToCommitCommand owner, ResetCommitDialog resetTask, ScopedRepo repo, ShellScope handler) {
		this.owner = owner;
		this.resetTask = resetTask;
		repositoryNode = repo;
		monitor = handler;
	}

	@Override
	protected void resetCache() {
		final Sha1Digest commitId = resetTask.getTargetCommit();
		final GitResetMode resetType = resetTask.getResetMode();
		// This flag becomes ResetOperation's updateIndex, which ResetWorkingTreeStep hands to
		// checkoutFiles.
		final boolean preserveIndex = resetTask.isPreserveIndex();
		// As on the other reset paths, only a hard reset demands a clean working tree when nothing
		// is stashed.
		final boolean checkLocalChanges = resetType == GitResetMode.HARD;
		owner.context.getCommandContext().submit(new ResetOperation(preserveIndex, repositoryNode, commitId, resetType, checkLocalChanges, owner.options.getHistoryProvider(), owner.context, owner.options,
				owner.options.getChangeCallback(), monitor), ResetToCommitCommand.createSuccessOption());
	}
}

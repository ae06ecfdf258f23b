/*
 * One operation step that performs the reset through the client's reset command, using the owning
 * ResetOperation's index flag, commit and mode.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ResetWorkingTreeStep extends OperationStep {
	final ResetOperation resetOperation;

	ResetWorkingTreeStep(ResetOperation operation) {
		resetOperation = operation;
	}

	@Override
	public boolean run(@NotNull RepositoryClient clientEnv, @NotNull CommandOutputSink context, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag progressMonitor) throws GitException {
		// The progress sub-range spans 2 units for a hard reset and 1 otherwise.
		final int total = resetOperation.resetType == GitResetMode.HARD ? 2 : 1;
		clientEnv.createResetCommand().checkoutFiles(resetOperation.updateIndex, context.getMonitor(), new DigestLabel(resetOperation.commit), resetOperation.resetType, SubProgress.subRangeStarted(progress, 0L, total));

		// True only for a hard reset.
		return resetOperation.resetType == GitResetMode.HARD;
	}
}

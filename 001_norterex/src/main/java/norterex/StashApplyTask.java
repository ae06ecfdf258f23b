/*
 * Applies one stash commit to a repository as an operation, logging it and setting the progress
 * text first. If the apply throws while restoreIndex is set and the working tree is reported
 * clean, the user is asked whether to retry without restoring the index. Declining, or any other
 * failure, rethrows the original exception. After a successful apply, the listener is notified for
 * the whole selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StashApplyTask extends SingleRepositoryOperation {
	private final Sha1Digest stash;
	private final boolean restoreIndex;
	private final boolean dropStash;
	private final ShellScope parentWindow;

	public StashApplyTask(RepoPaths selection, @NotNull Sha1Digest stash, boolean restoreIndex, boolean dropStash, ShellScope parentWindow) {
		super(selection);
		this.stash = stash;
		this.restoreIndex = restoreIndex;
		this.dropStash = dropStash;
		this.parentWindow = parentWindow;
	}

	@Override
	@Nullable
	protected EdtTask runOnRepository(@NotNull TaskContext selection, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
		OperationsLog.info("Stash apply " + selection + ": " + this.stash + " (restoreIndex=" + this.restoreIndex + ";dropStash=" + this.dropStash + ")");
		progress.setText(UiStrings.ellipsize("Applying stash to " + selection.getLocation().getRootPath().getFileName()));
		try {
			client.createStashCommand().applyStash(this.stash, this.restoreIndex, this.dropStash, output.getMonitor());
		} catch (GitException e) {
			// A retry is offered only when the failed attempt asked to restore the index and
			// isCleanWorkingTree reports a clean tree; in every other case the first exception
			// propagates.
			if (this.restoreIndex && client.createWorkTreeCommand().isCleanWorkingTree(false, DirtyScope.DIRTY)) {
				boolean retry = MessageDialogs.askWithStyle(MessageDialog.warningType, "sgStashApplyWithoutRestoringIndex", "Apply Stash", "Should the stash been applied without restoring the index?", "Restoring the index failed while applying the patch.", "Try Without Restoring Index", true, parentWindow);
				if (retry) {
					// The retry keeps the drop choice but passes false for restoring the index; if
					// this attempt throws, that exception propagates.
					client.createStashCommand().applyStash(this.stash, false, this.dropStash, output.getMonitor());
				} else {
					throw e;
				}
			} else {
				throw e;
			}
		}
		// This point is reached only after a successful first apply or retry; the change is
		// reported with ChangeType.INFINITY.
		listener.notifyChanged(selection, ChangeType.INFINITY, false);
		// No EdtTask is handed back to run afterwards.
		return null;
	}
}

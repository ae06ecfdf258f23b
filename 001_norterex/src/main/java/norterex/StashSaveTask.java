/*
 * Pushes a stash for one repository and can re-apply it at once. pushStash receives the keep-index
 * and include-untracked flags and the optional message. If reapplyAfterSave is set and an entry
 * comes back, that entry's commit is applied with index restore on and drop off, so the stash
 * stays saved while its changes return. The listener is then notified for the whole selection.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class StashSaveTask extends SingleRepositoryOperation {
	private final boolean includeUntracked;
	private final boolean keepIndex;
	private final String message;
	private final boolean reapplyAfterSave;

	public StashSaveTask(RepoPaths selection, boolean keepIndex, boolean includeUntracked, boolean reapplyAfterSave, @Nullable String message) {
		super(selection);
		this.keepIndex = keepIndex;
		this.includeUntracked = includeUntracked;
		this.message = message;
		this.reapplyAfterSave = reapplyAfterSave;
	}

	@Override
	@Nullable
	protected EdtTask runOnRepository(@NotNull TaskContext selection, @NotNull RepositoryClient client, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
		OperationsLog.info("Stash save " + selection + " (keepIndex=" + keepIndex + ", reapply" + reapplyAfterSave + ")");
		final OutputListener ol = output.getMonitor();
		progress.setText(UiStrings.ellipsize("Saving stash"));
		StashReflogEntry entry = client.createStashCommand().pushStash(keepIndex, includeUntracked, message, ol);
		// A null entry skips the re-apply, but the listener below is still notified.
		if (reapplyAfterSave && entry != null) {
			client.createStashCommand().applyStash(entry.getCommitId(), true, false, ol);
		}
		listener.notifyChanged(selection, ChangeType.INFINITY, false);
		return null;
	}
}

/*
 * Operation that stashes only the given paths, with an optional message and keep-index flag. When
 * reapply is set, it applies the new stash right away so the changes return to the working tree.
 * It then notifies the change tracker for those same paths.
 */
package norterex;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StashFilesTask extends ListOperation {
	private final boolean keepIndex;
	private final boolean reapply;
	private final String message;

	public StashFilesTask(final @NotNull Collection files, final boolean keepIndex, final boolean reapply, final @Nullable String message) {
		super(files);
		this.keepIndex = keepIndex;
		this.reapply = reapply;
		this.message = message;
	}

	@Override
	@Nullable
	protected EdtTask executeForFiles(final List paths, final RepositoryClient environment, final CommandOutputSink operationContext, final ChangeTracker changeTracker, final ProgressSink customHandler,
			final Flag customHandler2) throws GitException {
		OperationsLog.info("Stash files " + paths + " " + "(keepIndex=" + keepIndex + ", reapply=" + reapply + ")");
		customHandler.setText(UiStrings.ellipsize("Saving stash"));

		final OutputListener monitor = operationContext.getMonitor();
		// The third argument is fixed to true. A null result means there is no entry to reapply.
		final StashReflogEntry stash = environment.createStashCommand().pushStashPaths(paths, keepIndex, true, message, monitor);

		if (reapply) {
			// Reapply happens only when it was requested and a stash entry actually came back.
			if (stash != null) {
				environment.createStashCommand().applyStash(stash.getCommitId(), true, false, monitor);
			}
		}

		// The paths are notified whether or not the stash was reapplied.
		changeTracker.notifyPaths(paths, ChangeType.EMPTY, false);
		return null;
	}
}

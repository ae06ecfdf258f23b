package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the callback that completes panel initialization once the command has run.
 */
abstract class AbstractRepoControls implements CloneProgressListener {

	@NotNull
	private final InitKind repo;
	@NotNull
	private final Runnable onDone;
	@NotNull
	private final RepoPanelController controls;

	protected AbstractRepoControls(@NotNull InitKind repo, @NotNull Runnable onDone, @NotNull RepoPanelController controls) {
		this.repo = repo;
		this.onDone = onDone;
		this.controls = controls;
	}

	@Override
	public final EdtTask execute(@Nullable String executedCommand, @Nullable GitException result) {
		// The task runs with the command's outcome; a null result means success.
		return (it) -> {
			// The panel must still be initializing this same repository when the callback fires.
			Assertions.assertTrue(controls.initMode == repo);

			// Cancellation is not reported as an error; only the done callback runs.
			if (result instanceof Cancellation) {
				// Allow reloading
				controls.deferred = true;
				onDone.run();
				return;
			}
			else if (result != null) {
				// Allow reloading
				controls.deferred = true;

				// The subclass hook runs before the error is shown so forwarding happens first.
				handleResult(result);

				CommandErrors.showErrorLater(result, false, it);
				return;
			}

			// Initialization is complete, switch to loaded mode
			controls.initMode = null;
			// Only a visible panel refreshes its context now; hidden panels pick up state when
			// loaded.
			if (controls.visible) {
				controls.context.applyRepoState((InitKind)null);
			}

			// Do initial status load
			controls.repoLoader.initialize(controls.createHostingCheck());
		};
	}

	/**
	 * Called only for non-cancellation failures.
	 */
	protected abstract void handleResult(@NotNull GitException result);

}

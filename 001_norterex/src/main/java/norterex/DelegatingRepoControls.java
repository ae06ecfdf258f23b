/*
 * Clone listener that passes progress updates, output listener creation and failure results to
 * another panel controller's clone controller. The inherited completion callback still finishes
 * initialization of the controls passed to the superclass.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Forwards progress, output and results to the clone controller of another panel.
 */
class DelegatingRepoControls extends AbstractRepoControls {

	final RepoPanelController delegateControls;

	DelegatingRepoControls(@NotNull RepoPanelController delegate, @NotNull InitKind repo, @NotNull Runnable onDone, @NotNull RepoPanelController controls) {
		super(repo, onDone, controls);

		delegateControls = delegate;
	}

	@Override
	public void onProgress(ProgressPhase phase) {
		delegateControls.cloneController.onProgress(phase);
	}

	@Override
	public CommandOutputSink getOutput() {
		return delegateControls.cloneController.createListener();
	}

	@Override
	protected void handleResult(@NotNull GitException params) {
		delegateControls.cloneController.handleResult(params);
	}
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the updater's progress in the update window: the current step in bold with a busy
 * indicator, the finished steps with the done icon.
 */
final class StatusReporter implements UpdateStatus {
	private final UpdateWindow window;

	StatusReporter(@NotNull UpdateWindow window) {
		this.window = window;
	}

	@Override
	public void updateStarted() {
		window.setStepState(window.checkStep);
	}

	/**
	 * Each start call passes the new current step first and the step just finished second.
	 * updateStarted and cleanupStarted mark no step finished.
	 */
	@Override
	public void buildingStarted() {
		window.setStepState(window.buildStep, window.checkStep);
	}

	@Override
	public void verifyingStarted() {
		window.setStepState(window.verifyStep, window.buildStep);
	}

	@Override
	public void activatingStarted() {
		window.setStepState(window.activateStep, window.verifyStep);
	}

	@Override
	public void activationFinished() {
		// null leaves no step current after activation until cleanup starts.
		window.setStepState(null, window.activateStep);
	}

	@Override
	public void cleanupStarted() {
		window.setStepState(window.cleanupStep);
	}

	@Override
	public void askRetry(@NotNull String summary, @NotNull String question) {
		window.showRetryDialog(summary, question);
	}

	/**
	 * Blocks until the user has closed the dialog; the update then goes on.
	 */
	@Override
	public void showWarning(@NotNull String summary, @NotNull String details) {
		// Runs the dialog through BlockingLoader, so this thread waits for it.
		BlockingLoader.getState(() -> MessageDialog2.warn(null, window.title, summary, details, true, window.window));
	}

	@Override
	public void showError(@NotNull String summary, @NotNull String details) {
		window.failWithDialog(null, window.title, summary, details);
	}
}

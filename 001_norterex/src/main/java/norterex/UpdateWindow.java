/*
 * Builds and opens the updater shell, which holds a progress pane and five step rows for check,
 * build, verify, activate and cleanup. Each row is a key holding an icon label, a text label and
 * an indicator. Background code drives it: startTask starts the pane on the UI thread and queues
 * the job on the executor, setStepState switches row fonts and indicators, and failWithDialog and
 * showRetryDialog block the calling thread and can end the process with exit codes 22 and 23.
 * Status reaches the rows through the StatusReporter from createStatusListener.
 */
package norterex;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class UpdateWindow {
	private static final Logger2 log = Log.getLogger("norterex.update");

	/**
	 * Package-visible so that UpdateControlAdapter can reach the pane.
	 */
	final WaitPanel progressPane = new WaitPanel(false, true);

	private final AbstractUpdater updater;
	private final Shell shell;
	final String title;
	private final TaskCancelFlag callbacks;
	final ShellScope window;

	private final Executor executor;

	/**
	 * Each step key holds the icon label (first), the text label (second) and the indicator
	 * (third).
	 */
	final CacheKey checkStep;
	final CacheKey buildStep;
	final CacheKey verifyStep;
	final CacheKey activateStep;
	final CacheKey cleanupStep;

	public UpdateWindow(@NotNull Executor executor, @NotNull Display display, @NotNull AbstractUpdater updater) {
		this.updater = updater;
		this.executor = executor;

		shell = new Shell(display, 2080);
		title = GitUser.getAuthorEmail() + " Updater";
		shell.setText(title);
		if (!Platform2.isMacOs()) {
			shell.setImages(MessageDialogs.getImages());
		}
		// Progress is also mirrored to the taskbar entry of this shell.
		progressPane.setListener(TaskBarProgress.forShell(shell));

		window = DisplayManager.getPlatformHelper().scopeFor(shell);
		callbacks = new UpdateControlAdapter(this);

		var pane = progressPane.createControl(true, shell);

		var defaults = DialogMetrics.getDefaults();
		var metrics = defaults.getScaledDialogInsets(shell);
		// Fixed sizes scale by the DPI factor; at factor 2, the spacer row is 32 and the width
		// hint is 700.
		var dpiFactor = WidgetUtils.getDpiFactorOf(shell);
		var pl = GridBuilder.forShell(shell);
		pl.addFixedRow(metrics.top);
		pl.addFixedRow(16 * dpiFactor);
		pl.beginGroup();
		pl.setWidthHint(350 * dpiFactor);
		pl.addFixedRow(metrics.bottom);
		pl.endRow();

		this.checkStep = createStep("Checking existing installation", pl, shell);
		pl.endRow();
		this.buildStep = createStep("Building new installation", pl, shell);
		pl.endRow();
		this.verifyStep = createStep("Verifying new installation", pl, shell);
		pl.endRow();
		this.activateStep = createStep("Activating new installation", pl, shell);
		pl.endRow();
		this.cleanupStep = createStep("Cleaning up old installation", pl, shell);
		pl.endRow();

		pl.endRow();
		pl.place(pane, pl.currentRow(), 1, 1, 3);
		pl.endRow();

		shell.pack();
		WidgetUtils.centerShell(shell);
		shell.open();
	}

	/**
	 * syncExec starts the pane on the UI thread before the job is queued, so the job never runs
	 * before its progress display.
	 */
	public void startTask(Job job) {
		DisplayManager.syncExec(() -> {
			progressPane.start();
			executor.execute(new TaskRunnable(job, progressPane, callbacks, new AlwaysAliveDispatcher(window)));
		});
	}

	/**
	 * Must run off the SWT thread because it sleeps. The dialog is queued asynchronously, and the
	 * process exits with 22 after 10 s unless the dialog callback exits first with 21.
	 */
	public void failWithDialog(@Nullable String title, String summary, String question, String recommendation) {
		DisplayManager.checkNotSwtThread();

		DisplayManager.asyncExec(() -> MessageDialog2.error(title, summary, question, recommendation, true, window).setCallback(new UpdateCancelHandler(this)));

		// Give the error dialog a chance to be displayed before terminating the updater:
		ThreadUtils.sleepSeconds(10);
		System.exit(22);
	}

	/**
	 * Blocks until the dialog closes and returns only when Retry was chosen.
	 */
	public void showRetryDialog(String summary, String question) {
		log.error(summary + ": " + question);
		final var handle = BlockingLoader.getState(() -> new RetryDialog(title, summary, question, window));
		// 2 is the result of the dialog's Retry button
		if (handle != 2) {
			System.exit(23);
		}
	}

	public UpdateStatus createStatusListener() {
		return new StatusReporter(this);
	}

	@SafeVarargs
	final void setStepState(@Nullable CacheKey<Label, Label, DelayedIndicator> current, CacheKey<Label, Label, DelayedIndicator>... rest) {
		DisplayManager.syncExec(() -> {
			if (current != null) {
				current.second.setFont(DisplayManager.getDispatcher().getBoldFont());
				current.third.setShowing(true);
			}

			for (var step : rest) {
				step.third.setShowing(false);
				step.first.setImage(updater.getIcon());
				step.second.setFont(DisplayManager.getDispatcher().getNormalFont());
			}

			shell.layout(true, true);
		}, shell);
	}

	/**
	 * Measures the text in both bold and normal fonts so the row fits either one, then leaves it
	 * in the normal font.
	 */
	private static CacheKey createStep(@NotNull String title, @NotNull GridBuilder pl, @NotNull Composite parent) {
		var icon = new Label(parent, SWT.NONE);
		var size1 = Sizes.measure(icon);
		var text = new Label(parent, SWT.NONE);
		text.setText(title);
		text.setFont(DisplayManager.getDispatcher().getBoldFont());
		var size2 = Sizes.measure(text);
		text.setFont(DisplayManager.getDispatcher().getNormalFont());
		var size3 = Sizes.measure(text);

		// For example, an icon of height 16 with bold text at 18 and normal text at 17 gives a row
		// height of 18.
		var row = pl.addRow(Math.max(size1.y, Math.max(size2.y, size3.y)));
		pl.place(icon, row, 1, 1, 1, Alignment.CENTER, Alignment.FILL);
		pl.place(text, row, 3, Alignment.CENTER, Alignment.FILL);

		// The indicator draws into the icon label, and markPending sets its initial state.
		var indicator = new DelayedIndicator(parent, (Consumer<Image>) icon::setImage);
		indicator.markPending();

		return new CacheKey(icon, text, indicator);
	}
}

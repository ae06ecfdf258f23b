/*
 * A status strip for a tab, made of an icon, a status text and a progress bar, plus busy tracking
 * for running commands. beginTask and endTask must run on the SWT thread. They count overlapping
 * tasks, show the busy indicator while any task runs and keep the newest still-running task
 * current. Clicking the icon, or a failed task when the confirmation store asks for it, opens an
 * OutputView for the current task. The dialog's refresh action is kept as the completion that
 * runCompletion runs off the SWT thread until the dialog's handler clears it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TabContentPanel {
	private static final Comparable BUSY_KEY = new IntKey(0);
	static final Comparable TEXT_KEY = new IntKey(1);

	private final UiState repository;
	private final ShellScope listener;
	private final ImageHandle iconView;
	final TextHandle textLabel;
	final ProgressView progressBar;
	private final Control control;
	private final DelayedIndicator busyIndicator;
	private int busyCount;
	@Nullable
	private CommandStatusModel task;
	/**
	 * Tasks in begin order; restoreCurrentTask makes the last entry current.
	 */
	private final List<CommandStatusModel> runningTasks = new ArrayList<>();
	@Nullable
	private Runnable completion;

	public TabContentPanel(@NotNull Composite parent, @NotNull UiState repository, @NotNull ShellScope listener) {
		this.repository = repository;
		this.listener = listener;
		DialogBuilder b = new DialogBuilder(parent);
		iconView = b.addImageLink(Icons.getRefreshing13Empty(), (Runnable)this::runTask);
		iconView.setImage(com.miratra.norterex.Icons.getOutputSuccessImage());

		textLabel = b.addText(LabelStyles.getDefault(), false);
		progressBar = b.addRow();
		control = b.finishComposite();

		busyIndicator = new DelayedIndicator(control, image -> {
			if (image == null) {
				// A null image falls back to the current task's status image, or to the empty
				// refreshing icon when there is no task.
				image = task != null ? task.getStatusImage() : Icons.getRefreshing16Empty();
			}
			iconView.setImage((Image) image);
		});
		busyIndicator.markPending();
	}

	@NotNull
	public Control getControl() {
		return control;
	}

	public void dispose() {
		control.dispose();
	}

	@NotNull
	public ProgressSink getProgress() {
		return new TabContentAdapter(this);
	}

	public void resetProgress() {
		DisplayManager.syncExec(() -> {
			progressBar.updateProgress(0, 1);
		}, progressBar.getControl());
	}

	public void runCompletion() {
		DisplayManager.checkNotSwtThread();
		// Runs under the same lock as setCompletion, so the completion can't be swapped while it
		// runs.
		synchronized (this) {
			if (completion != null) {
				completion.run();
			}
		}
	}

	public void beginTask(@NotNull CommandStatusModel task) {
		DisplayManager.checkSwtThread();
		this.task = task;
		runningTasks.add(task);
		// The indicator turns on only when the count goes from 0 to 1 and turns off in endTask
		// only when it goes from 1 to 0; two overlapping tasks toggle it once each way.
		if (busyCount == 0) {
			busyIndicator.setShowing(true);
		}
		busyCount++;
	}

	public boolean endTask(@NotNull CommandStatusModel task, boolean success) {
		// The task must still be in runningTasks, so ending an unknown or already ended task trips
		// the assertion below.
		DisplayManager.checkSwtThread();
		// Tasks may end in any order; the newest task still running becomes current again.
		Assertions.assertTrue(runningTasks.remove(task));
		textLabel.setStatus(BUSY_KEY, task.getStatusText(), false);
		busyCount--;
		if (busyCount == 0) {
			busyIndicator.setShowing(false);
		}
		// After a failed task the output dialog is opened when the confirmation store says so,
		// and true tells the caller it opened.
		if (!success && OutputView.isShowOnFailure(repository.getConfirmationStore())) {
			// The ended task becomes current just long enough for runTask to open its output;
			// restoreCurrentTask then points back at the newest running task.
			this.task = task;
			runTask();
			restoreCurrentTask();
			return true;
		}
		restoreCurrentTask();
		return false;
	}

	/**
	 * With no running tasks the current task stays unchanged, so clicking the icon still opens the
	 * last ended task's output.
	 */
	private void restoreCurrentTask() {
		if (!runningTasks.isEmpty()) {
			this.task = runningTasks.get(runningTasks.size() - 1);
		}
	}

	private void runTask() {
		// Does nothing before any task has begun.
		if (task == null) {
			return;
		}
		final OutputView dialog = new OutputView(task, repository, listener);
		setCompletion(dialog.getRefreshAction());
		// clear the completion handler once the dialog reports a result
		dialog.show((OptionHandler) i -> setCompletion(null));
	}

	private synchronized void setCompletion(@Nullable Runnable runnable) {
		completion = runnable;
	}
}

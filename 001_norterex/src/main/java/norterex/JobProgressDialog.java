package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the background jobs of the setup wizard with a progress dialog in front of the wizard.
 * Jobs requested before the wizard's shell is open wait until start.
 */
final class JobProgressDialog {
	private final SetupWizard wizard;
	private final boolean cancelable;
	private final boolean showDetails;
	private final Executor executor;
	private final List<Runnable> pending = new ArrayList<>();
	private boolean started;

	JobProgressDialog(@NotNull SetupWizard wizard, boolean cancelable, boolean showDetails, @NotNull Executor executor) {
		this.wizard = wizard;
		this.cancelable = cancelable;
		this.showDetails = showDetails;
		this.executor = executor;
	}

	/**
	 * Shows the progress dialog with the title and message while the job runs; the job's result
	 * runs on the UI thread afterwards.
	 */
	void run(@NotNull String title, @NotNull String message, @NotNull Job job) {
		// pending and started have no locking, so every call must run on the SWT thread.
		DisplayManager.checkSwtThread();
		// e.g. title "Clone" and message "Fetching" show "Clone: Fetching".
		Runnable show = () -> ProgressDialog.show(job, executor, title + ": " + message, cancelable, showDetails, wizard.getShellScope());
		// Before start, jobs wait so their dialog does not appear before the wizard's shell is
		// open.
		if (started) {
			show.run();
		} else {
			pending.add(show);
		}
	}

	/**
	 * Runs the jobs that were requested so far; later ones run at once.
	 */
	void start() {
		DisplayManager.checkSwtThread();
		// Set before draining, so a job requested while the queue runs starts at once instead of
		// waiting forever.
		started = true;
		// Iterating a copy keeps the loop clear of ConcurrentModificationException if pending
		// changes while a job runs.
		List<Runnable> jobs = new ArrayList<>(pending);
		pending.clear();
		for (Runnable job : jobs) {
			job.run();
		}
	}
}

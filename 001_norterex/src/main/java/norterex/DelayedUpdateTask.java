package norterex;

import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Runs update() after a delay. Further requests coalesce while a run is pending. Repeating tasks
 * mark themselves as queued on every request.
 */
public abstract class DelayedUpdateTask {
	private final boolean repeating;
	private final DisposalCondition target;
	private int delayMillis;

	Runnable scheduledRun;
	boolean queued;

	/**
	 * @param delayMillis delay before run
	 */
	protected DelayedUpdateTask(int delayMillis, boolean repeating, @NotNull Widget target) {
		this(delayMillis, repeating, (DisposalCondition) () -> target.isDisposed());
	}

	protected DelayedUpdateTask(int delayMillis, boolean repeating, @NotNull DisposalCondition target) {
		this.delayMillis = delayMillis;
		this.repeating = repeating;
		this.target = target;
	}

	/** Changes delay value for subsequent {@link #request()} invocations. */
	public final void setDelay(int delayMillis) {
		this.delayMillis = delayMillis;
	}

	public final void request() {
		schedule(false);
	}

	public final void requestNow() {
		schedule(true);
	}

	public final void cancel() {
		synchronized (this) {
			this.scheduledRun = null;
			this.queued = false;
		}
	}

	protected abstract void update();

	/** Same as {@link #request()}. */
	public final void start() {
		request();
	}

	/** Same as {@link #requestNow()}. */
	public final void restart() {
		requestNow();
	}

	/** Same as {@link #cancel()}. */
	public final void stop() {
		cancel();
	}

	/** Same as {@link #setDelay(int)}. */
	public final void setDelayMillis(int delayMillis) {
		setDelay(delayMillis);
	}

	/**
	 * Runs on the UI thread when the delay is over. A run that was cancelled or replaced in the
	 * meantime does nothing; a repeating task that is still queued schedules its next run.
	 */
	private void runScheduled(Runnable run) {
		boolean repeat;
		synchronized (this) {
			if (this.scheduledRun != run) {
				return;
			}
			this.scheduledRun = null;
			repeat = this.queued;
		}
		if (isTargetDisposed()) {
			return;
		}
		update();
		if (repeat) {
			synchronized (this) {
				// A cancel during update() clears the flag and ends the repetition.
				repeat = this.queued && this.scheduledRun == null;
			}
			if (repeat) {
				schedule(false);
			}
		}
	}

	final boolean isTargetDisposed() {
		return this.target.isDisposed();
	}

	private synchronized void schedule(boolean force) {
		// Set even when this request is absorbed by a run that is already pending.
		this.queued = this.repeating;
		// requestNow() skips the coalescing and replaces the pending runner with a new one.
		if (!force && this.scheduledRun != null) {
			return;
		}

		Runnable run = this.scheduledRun = new Runnable() {
			@Override
			public void run() {
				runScheduled(this);
			}
		};
		DisplayManager.asyncExec(
				() -> DisplayManager.timerExec(this.delayMillis, run),
				(DisposalCondition) () -> isTargetDisposed()
		);
	}
}

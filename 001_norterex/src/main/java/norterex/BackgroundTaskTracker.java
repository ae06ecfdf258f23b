/*
 * Tracks registered task queues and open state-change requests so that a background operation
 * starts only when nothing else is busy. Item events add and remove queues, and state changes
 * raise and reset a request counter. tryStartBackgroundOperation admits one operation at a time
 * and returns a reason when it refuses. backgroundOperationFinished frees the slot and then
 * notifies the listeners.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BackgroundTaskTracker extends NoOpStateListener implements ItemListener {
	private final List runnables = new ArrayList();
	private final List operationListeners = new ArrayList();
	private int activeRequests;
	private int backgroundOperations;

	@Override
	public synchronized void onAdded(@NotNull final TaskQueue runnable) {
		this.runnables.add(runnable);
	}

	@Override
	public synchronized void onRemoved(@NotNull final TaskQueue runnable) {
		this.runnables.remove(runnable);
	}

	@Override
	public synchronized void onStateChanged(@NotNull final WorkTreeModel model, final boolean readNeeded) {
		++this.activeRequests;
	}

	@Override
	public synchronized void onStateReset(@NotNull final WorkTreeModel model, final boolean readNeeded) {
		Assertions.assertTrue(this.activeRequests > 0);
		--this.activeRequests;
	}

	/**
	 * Returns null on success after claiming the single slot, and the caller must later call
	 * backgroundOperationFinished. For example, two non-empty queues give "2 active runnables" and
	 * claim nothing.
	 */
	@Nullable
	public synchronized String tryStartBackgroundOperation() {
		final int count = this.countActiveRunnables();
		if (count > 0) {
			return count + " active runnables";
		}
		if (this.backgroundOperations > 0) {
			return this.backgroundOperations + " background operations";
		}
		++this.backgroundOperations;
		return null;
	}

	public void backgroundOperationFinished() {
		List<BackgroundOperationListener> listeners;
		// Listeners are copied while the locks are held and are called only after both are
		// released, so no lock is held while they run.
		synchronized (this) {
			Assertions.assertTrue(this.backgroundOperations > 0);
			--this.backgroundOperations;
			synchronized (this.operationListeners) {
				listeners = new ArrayList<BackgroundOperationListener>(this.operationListeners);
			}
		}
		for (final BackgroundOperationListener listener : listeners) {
			listener.backgroundOperationsCompleted();
		}
	}

	public synchronized boolean isBusy() {
		return this.countActiveRunnables() > 0 || this.activeRequests > 0;
	}

	public void addListener(@NotNull final BackgroundOperationListener listener) {
		synchronized (this.operationListeners) {
			this.operationListeners.add(listener);
		}
	}

	private int countActiveRunnables() {
		int count = 0;
		for (final TaskQueue runnable : (List<TaskQueue>) this.runnables) {
			// Counts the queues that still hold work.
			if (!runnable.isEmpty()) {
				++count;
			}
		}
		return count;
	}
}

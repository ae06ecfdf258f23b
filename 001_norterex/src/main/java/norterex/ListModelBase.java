package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Model that tells its context listeners about every change of its state. Subclasses compute their
 * state in {@link #update()} and call {@link #fireChanged()} when it changed. Used on the SWT
 * thread.
 */
public class ListModelBase {
	private final List listeners = new ArrayList();
	private final List disposeListeners = new ArrayList();

	public ListModelBase() {
	}

	public void addListener(@NotNull ContextListener listener) {
		listeners.add(listener);
	}

	public void removeListener(@NotNull ContextListener listener) {
		// Removes one registration; if the same listener was added twice, the other one stays.
		listeners.remove(listener);
	}

	/**
	 * The listener runs once, on {@link #dispose()}.
	 */
	public void addDisposeListener(@NotNull Runnable listener) {
		disposeListeners.add(listener);
	}

	/**
	 * Runs the dispose listeners and drops all listeners.
	 */
	public void dispose() {
		// All listeners are dropped before any runs, so a dispose listener that disposes again
		// finds nothing left to run.
		List toRun = new ArrayList(disposeListeners);
		disposeListeners.clear();
		listeners.clear();
		for (Runnable listener : (List<Runnable>) toRun) {
			listener.run();
		}
	}

	/**
	 * Notifies the listeners. They are copied first, so a listener may add or remove listeners.
	 */
	public void fireChanged() {
		for (ContextListener listener : (List<ContextListener>) new ArrayList(listeners)) {
			listener.contextChanged();
		}
	}

	/**
	 * Recomputes the state; subclasses do their work before calling this, which notifies the
	 * listeners.
	 */
	public void update() {
		// The base class has no state of its own, so it only notifies.
		fireChanged();
	}

	/**
	 * Called with the event of an action that runs in this context; subclasses record or react to
	 * it.
	 */
	protected void onAction(@NotNull ActionEvent event) {
	}
}

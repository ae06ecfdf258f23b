package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Whether remote operations can authenticate now, i.e. the stored passwords have been read.
 * Listeners hear about every change of the state.
 */
public final class ConnectivityState
{
	/**
	 * Copy-on-write, so listeners can be added while a change is being delivered without
	 * disturbing the iteration.
	 */
	private final List listeners = new CopyOnWriteArrayList();
	private volatile boolean ready;

	public boolean isReady() {
		return ready;
	}

	/**
	 * Listeners run on the calling thread, and only when the state actually changes.
	 */
	public void setReady(boolean ready) {
		if (this.ready == ready) {
			return;
		}

		// The value is stored before the listeners run, so isReady already returns the new state
		// inside them.
		this.ready = ready;
		for (Object listener : listeners) {
			((Runnable)listener).run();
		}
	}

	public void addListener(@NotNull Runnable listener) {
		listeners.add(listener);
	}
}

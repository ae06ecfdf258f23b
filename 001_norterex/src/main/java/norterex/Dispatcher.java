package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * One place where notifications are shown, for example the notification bar of a window. The
 * manager keeps the notifications per source; a refresh hands the source's current notifications
 * to its listeners. After dispose the source takes no more notifications.
 */
public final class Dispatcher {

	private final String name;
	private final NotificationManager manager;
	/**
	 * Copy-on-write, so refresh can iterate while listeners are added on other threads.
	 */
	private final List listeners = new CopyOnWriteArrayList();
	/**
	 * Volatile, so a dispose on one thread stops refresh on another.
	 */
	private volatile boolean disposed;

	Dispatcher(@NotNull String name, @NotNull NotificationManager manager) {
		this.name = name;
		this.manager = manager;
	}

	/**
	 * True once disposed; notifications published for it are dropped then.
	 */
	public boolean isDisabled() {
		return disposed;
	}

	/**
	 * The listener gets the list of notifications to show, on every refresh.
	 */
	public void addListener(@NotNull Consumer listener) {
		listeners.add(listener);
	}

	/**
	 * Hands the current notifications of this source to the listeners.
	 */
	public void refresh() {
		if (disposed) {
			return;
		}
		// Fetched once per refresh; every listener gets the same list.
		List notifications = manager.notificationsFor(this);
		for (Consumer listener : (List<Consumer>) listeners) {
			listener.accept(notifications);
		}
	}

	public void dispose() {
		// The flag is set before the listeners are cleared, so a later refresh returns early.
		disposed = true;
		listeners.clear();
		manager.removeSource(this);
	}

	@Override
	public String toString() {
		return name;
	}
}

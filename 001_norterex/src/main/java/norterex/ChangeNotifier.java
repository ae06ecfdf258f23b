/*
 * Keeps a list of change listeners and hands each fired object to the registered listeners.
 * Registering a listener twice stores it twice, and removing it once takes out a single entry.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangeNotifier {

	private final List listeners = new ArrayList();

	public void addListener(@NotNull ChangeListener2 listener) {
		this.listeners.add(listener);
	}

	public void fireChanged(@Nullable Object obj) {
		// Iterates over a HashSet copy, so a listener may add or remove listeners during
		// notification without disturbing the loop. Duplicate entries are notified only once, and
		// the order of notification is unspecified.
		for (Iterator iterator = new HashSet(this.listeners).iterator(); iterator.hasNext();) {
			ChangeListener2 listener = (ChangeListener2)iterator.next();
			listener.notifyChanged(obj);
		}
	}

	public void removeListener(@NotNull ChangeListener2 listener) {
		this.listeners.remove(listener);
	}

}

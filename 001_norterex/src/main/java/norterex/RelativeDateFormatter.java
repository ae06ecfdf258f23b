package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Tells its listeners when the date format of the preferences changes, so shown dates can be
 * formatted again.
 */
final class RelativeDateFormatter implements ChangeNotifier2 {
	private final List<ChangeListener2> listeners = new CopyOnWriteArrayList<>();

	@NotNull
	static RelativeDateFormatter create(@NotNull DateFormatSettings settings) {
		RelativeDateFormatter formatter = new RelativeDateFormatter();
		settings.addListener(() -> formatter.fireChanged(settings));
		return formatter;
	}

	private RelativeDateFormatter() {
	}

	@Override
	public void addChangeListener(@NotNull ChangeListener2 listener) {
		listeners.add(listener);
	}

	@Override
	public void removeChangeListener(@NotNull ChangeListener2 listener) {
		listeners.remove(listener);
	}

	private void fireChanged(Object source) {
		for (ChangeListener2 listener : listeners) {
			listener.notifyChanged(source);
		}
	}
}

package norterex;

import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Formats dates with the date format of the preferences, and tells its listeners when that format
 * changes, so shown dates can be formatted again.
 */
final class RelativeDateFormatter implements ObservableDateFormatter {
	private final List<ChangeListener2> listeners = new CopyOnWriteArrayList<>();
	@NotNull
	private final DateFormatSettings settings;

	@NotNull
	static RelativeDateFormatter create(@NotNull DateFormatSettings settings) {
		RelativeDateFormatter formatter = new RelativeDateFormatter(settings);
		settings.addListener(() -> formatter.fireChanged(settings));
		return formatter;
	}

	private RelativeDateFormatter(@NotNull DateFormatSettings settings) {
		this.settings = settings;
	}

	/**
	 * The format is taken from the settings on each call, so a changed format applies at once.
	 */
	@Override
	@NotNull
	public String format(@NotNull Date date) {
		return settings.getDateFormat().format(date);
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

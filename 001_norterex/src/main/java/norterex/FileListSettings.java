/*
 * Holds two persisted flags for a file list: sort by file name versus by path, and group by state.
 * Both flags are read from Preferences under a key prefix when the object is built and written
 * back on each change. The factory methods choose the prefix and the default: working-tree files
 * sort by path and graph files sort by name. populateMenu adds toggle actions whose callbacks go
 * through the private setters, which store the new value and then run every registered listener.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class FileListSettings {

	private final List<Runnable> listeners;

	private final Preferences settings;
	private final String sortByNameKey;
	private final String groupByStateKey;

	private boolean sortByName;
	private boolean groupByState;

	public static FileListSettings forWtFiles(@NotNull final Preferences settings) {
		return new FileListSettings(settings, "std.wtFiles", false);
	}

	public static FileListSettings forGraphFiles(@NotNull final Preferences settings) {
		return new FileListSettings(settings, "std.graphFiles", true);
	}

	private FileListSettings(
		@NotNull final Preferences settings,
		final String settingsKey,
		final boolean defaultSortByName) {
		this.listeners = new ArrayList<>();

		this.settings = settings;
		// For example, forWtFiles yields the keys std.wtFiles.sortByName and
		// std.wtFiles.groupByState.
		this.sortByNameKey = settingsKey + ".sortByName";
		this.groupByStateKey = settingsKey + ".groupByState";

		sortByName = settings.getBoolean(sortByNameKey, defaultSortByName);
		groupByState = settings.getBoolean(groupByStateKey, false);
	}

	public boolean isSortByName() {
		return sortByName;
	}

	private void setSortByName(final boolean sortByName) {
		// Returning early on an unchanged value skips both the preference write and the listener
		// run, for example when Sort by Path is chosen while already sorting by path.
		if (this.sortByName == sortByName) {
			return;
		}

		this.sortByName = sortByName;
		settings.putBoolean(sortByNameKey, sortByName);
		notifyListeners();
	}

	public boolean isGroupByState() {
		return groupByState;
	}

	private void setGroupByState(final boolean groupByState) {
		if (this.groupByState == groupByState) {
			return;
		}

		this.groupByState = groupByState;
		settings.putBoolean(groupByStateKey, groupByState);
		notifyListeners();
	}

	public void populateMenu(final MenuBuilder builder) {
		builder.markSeparatorNeeded();
		builder.add(ToggleActionFactory.create(("Sort by Path"), !sortByName, () -> setSortByName(false)));
		builder.add(ToggleActionFactory.create(("Sort by File Name"), sortByName, () -> setSortByName(true)));

		builder.markSeparatorNeeded();
		builder.add(ToggleActionFactory.create("Group by State", groupByState, value -> setGroupByState(!value)));
	}

	public void addChangeListener(final Runnable listener) {
		listeners.add(listener);
	}

	/**
	 * Listeners run synchronously in registration order, after the new value is stored and
	 * persisted.
	 */
	private void notifyListeners() {
		for (final Runnable listener : listeners) {
			listener.run();
		}
	}
}

/*
 * Owns a three-choice button that picks which changed files are listed, saves the choice under a
 * preference key, and exposes a filter model that reads the current choice back through
 * selectedIndex. createControl must run before addSelectionListener, findAction or the filter
 * getters are used, because it creates both the widget and the filter. Each selection change
 * stores the new index and then runs every registered change handler in the order they were added.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ChangedFilesFilterController {

	private final List listeners;
	private final BooleanSupplier enabledSupplier;
	private final Preferences preferences;
	private ChoiceButton filterWidget;
	/**
	 * Index of the chosen entry in the order the labels are listed: 0 changed files, 1 all
	 * excluding ignored, 2 all including ignored; SelectedFilesFilter reads it directly.
	 */
	int selectedIndex;
	private ListFilterModel filter;

	public ChangedFilesFilterController(@NotNull BooleanSupplier enabledSupplier, Preferences preferences) {
		listeners = new ArrayList();
		this.enabledSupplier = enabledSupplier;
		this.preferences = preferences;
	}


	public Control createControl(Composite parent) {
		filterWidget = new ChoiceButton(parent, "Changed files",
				"All files, excl. ignored",
				"All files, incl. ignored");

		filter = createFilter();

		return filterWidget;
	}


	public void addSelectionListener(Consumer listener) {
		filterWidget.setOnSelect(listener);
	}

	/**
	 * getFilter and getFileFilter return the same object under different types.
	 */
	public FileKindFilter getFilter() {
		return filter;
	}

	public ListFilterModel getFileFilter() {
		return filter;
	}

	@Nullable
	public HiddenFilesInfo findAction(List changes, Collection subset, Collection targetSet) {
		return filter.filter(changes, subset, targetSet);
	}

	public void addChangeHandler(@NotNull Runnable handler) {
		listeners.add(handler);
	}


	/**
	 * True only for index 2, the entry that also includes ignored files.
	 */
	public boolean hasMultipleSelected() {
		return selectedIndex > 1;
	}

	public boolean isNoneSelected() {
		return selectedIndex == 0;
	}

	private ListFilterModel createFilter() {
		int savedIndex = preferences.getInt("std.wtfiles.state", 0);
		int maxIndex = filterWidget.getCount() - 1;
		// Clamping keeps a stored index inside the widget's range: with three entries a saved 5
		// becomes 2, and a negative value becomes 0.
		selectedIndex = RangeUtils.clamp(0, savedIndex, maxIndex);
		filterWidget.setSelectedIndex(selectedIndex);

		filterWidget.addListener(SWT.Selection, event -> {
			selectedIndex = filterWidget.getSelectedIndex();

			// The index is saved before the handlers run, so the preference already holds the new
			// value when they react.
			preferences.putInt("std.wtfiles.state", selectedIndex);
			for (Runnable l : (List<Runnable>) listeners) {
				l.run();
			}
		});

		return new SelectedFilesFilter(this, enabledSupplier);
	}
}

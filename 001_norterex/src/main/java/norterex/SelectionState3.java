/*
 * Keeps an enabled flag, true at the start, that updateFromChanges recomputes from the old and new
 * selected and unselected file lists. Lists are compared as sets of keys built by the given
 * function, so order and duplicates do not count.
 */
package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

final class SelectionState3 {

	private boolean enabled = true;

	public SelectionState3() {
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void disable() {
		enabled = false;
	}

	public void enable() {
		enabled = true;
	}

	public void updateFromChanges(List oldSelectedFiles, List oldUnselectedFiles,
	                              List newSelectedFiles, List newUnselectedFiles, Function key) {
		boolean noOld = oldSelectedFiles.isEmpty() && oldUnselectedFiles.isEmpty();
		boolean noNew = newSelectedFiles.isEmpty() && newUnselectedFiles.isEmpty();

		// When both new lists are empty, the flag is cleared if there was anything before and left
		// unchanged otherwise.
		if (noNew) {
			if (noOld) {
				return;
			}
			disable();
			return;
		}

		// Starting from nothing, the flag is set only when both new lists have entries: one
		// selected and two unselected enables, three selected and none unselected disables.
		if (noOld) {
			boolean oneEntry = newSelectedFiles.size() > 0 && newUnselectedFiles.size() > 0;
			if (oneEntry) {
				enable();
			} else {
				disable();
			}
			return;
		}

		// A single selected file with nothing unselected always disables, whatever else changed.
		if (newSelectedFiles.size() == 1 && newUnselectedFiles.isEmpty()) {
			disable();
			return;
		}

		boolean selectedDiffers = differs(oldSelectedFiles, newSelectedFiles, key);
		boolean unselectedDiffers = differs(oldUnselectedFiles, newUnselectedFiles, key);

		// A change in the unselected set decides on its own: enabled if anything is still
		// selected.
		if (unselectedDiffers) {
			if (newSelectedFiles.isEmpty()) {
				disable();
			} else {
				enable();
			}
			return;
		}

		// If only the selected set changed, the flag is enabled when unselected files remain; in
		// every other case it keeps its value.
		if (selectedDiffers && newUnselectedFiles.size() > 0) {
			enable();
		}
	}

	private boolean differs(List oldList, List newList, Function key) {
		return !Objects.equals(
			toKeySet(oldList, key),
			toKeySet(newList, key)
		);
	}

	private Set toKeySet(List list, Function key) {
		return (Set) CollectionUtils.transformInto(list, key, new HashSet());
	}

}

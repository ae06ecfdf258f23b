/*
 * Static user-facing texts for the stash actions. Menu labels get an ellipsis through
 * UiStrings.ellipsize. Linux gets the short action labels Apply and Drop instead of the full
 * titles. The drop texts switch between singular and plural by count.
 */
package norterex;

public class StashTexts {
	public static String stashAllLabel() {
		return UiStrings.ellipsize("Stash All");
	}

	public static String stashSelectionLabel() {
		return UiStrings.ellipsize("Stash Selection");
	}

	public static String saveStashLabel() {
		return saveStashTitle();
	}

	public static String stashDescription() {
		return "Stash current local changes.";
	}

	public static String applyStashLabel() {
		return UiStrings.ellipsize(applyStashTitle());
	}

	public static String applyActionLabel() {
		// On Linux the button label is just "Apply"; elsewhere it is "Apply Stash".
		return Platform2.isLinux() ? "Apply" : applyStashTitle();
	}

	public static String reapplyDescription() {
		return "Reapply local changes from a stash.";
	}

	public static String dropStashLabel() {
		return UiStrings.ellipsize(dropStashTitle());
	}

	public static String dropActionLabel() {
		return Platform2.isLinux() ? "Drop" : dropStashTitle();
	}

	public static String dropDescription() {
		return "Drop one or more stashes from the repository.";
	}

	public static String saveStashTitle() {
		return "Save Stash";
	}

	public static String applyStashTitle() {
		return "Apply Stash";
	}

	public static String applyText() {
		return "Apply";
	}

	public static String applyAndDropLabel() {
		return "Apply & Drop";
	}

	public static String dropStashTitle() {
		return "Drop Stash";
	}

	public static String dropConfirmation(final int stashCount) {
		// dropConfirmation(3) gives "Do you want to drop the selected 3 stashes?"; counts of 1 or
		// less, including 0, give the singular text.
		return stashCount > 1 ? "Do you want to drop the selected " + stashCount + " stashes?" : "Do you want to drop the selected stash?";
	}

	public static String droppedChangesWarning() {
		return "The stashed changes will be lost.";
	}

	public static String dropTitle(final int stashCount) {
		// As with the confirmation, only counts above 1 use the plural title "Drop Stashes".
		return stashCount > 1 ? "Drop Stashes" : "Drop Stash";
	}

	public static String renameStashLabel() {
		return UiStrings.ellipsize("Rename Stash");
	}

	public static String renameLabel() {
		return "Rename";
	}
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Compare preferences: the diff tool rules plus whether to compare with the working tree even if
 * all changes are staged, and whether to show a chooser if several rules match.
 */
public final class CompareSettings extends FileComparators implements FlagProvider, EnabledStateProvider {
	private final BooleanSetting compareWithWorkingTree;
	private final BooleanSetting showChooser;

	public CompareSettings(@NotNull PrefsNode prefs) {
		super(prefs);
		this.compareWithWorkingTree = new BooleanSetting("compareWithWorkingTree", false, prefs);
		this.showChooser = new BooleanSetting("showChooser", false, prefs);
	}

	/**
	 * Whether to compare with the working tree, even if all changes are staged.
	 */
	@Override
	public boolean isEnabled2() {
		return compareWithWorkingTree.get();
	}

	public void setCompareWithWorkingTree(boolean value) {
		compareWithWorkingTree.set(value);
	}

	/**
	 * Whether to show a chooser dialog if multiple entries match.
	 */
	public boolean isEnabled() {
		return showChooser.get();
	}

	public void setShowChooser(boolean value) {
		showChooser.set(value);
	}
}

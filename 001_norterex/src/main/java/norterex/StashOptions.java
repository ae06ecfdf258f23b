/*
 * Wraps two boolean preferences stored under prefs, stashAutomatically and includeUntrackedFiles,
 * both defaulting to false. Each getter and setter reads or writes its BooleanSetting directly, so
 * this class adds no state of its own.
 */
package norterex;

public final class StashOptions {
	private final BooleanSetting stashAutomatically;
	private final BooleanSetting includeUntrackedFiles;

	public StashOptions(PrefsNode prefs) {
		stashAutomatically = new BooleanSetting("stashAutomatically", false, prefs);
		includeUntrackedFiles = new BooleanSetting("includeUntrackedFiles", false, prefs);
	}

	public boolean getStashAutomatically() {
		return stashAutomatically.get();
	}

	public void setStashAutomatically(boolean value) {
		stashAutomatically.set(value);
	}

	public boolean getIncludeUntrackedFiles() {
		return includeUntrackedFiles.get();
	}

	public void setIncludeUntrackedFiles(boolean value) {
		includeUntrackedFiles.set(value);
	}
}

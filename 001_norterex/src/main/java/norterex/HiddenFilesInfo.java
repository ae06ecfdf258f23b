package norterex;

/**
 * How many files a file filter hid, counted by why: changed files, unchanged files and ignored
 * files.
 */
public final class HiddenFilesInfo {

	private final int hiddenChanged;
	private final int hiddenUnchanged;
	private final int hiddenIgnored;

	private HiddenFilesInfo(int hiddenChanged, int hiddenUnchanged, int hiddenIgnored) {
		this.hiddenChanged = hiddenChanged;
		this.hiddenUnchanged = hiddenUnchanged;
		this.hiddenIgnored = hiddenIgnored;
	}

	/**
	 * The counts are stored as given, without any range check.
	 */
	public static HiddenFilesInfo of(int hiddenChanged, int hiddenUnchanged, int hiddenIgnored) {
		return new HiddenFilesInfo(hiddenChanged, hiddenUnchanged, hiddenIgnored);
	}

	public int getHiddenChanged() {
		return hiddenChanged;
	}

	public int getHiddenUnchanged() {
		return hiddenUnchanged;
	}

	public int getHiddenIgnored() {
		return hiddenIgnored;
	}
}

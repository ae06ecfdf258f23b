package norterex;

/**
 * Fixed set of change kinds; each one has a short code returned by toString and a description.
 */
public final class FileChangeStatus {

	public static final FileChangeStatus UNCHANGED = new FileChangeStatus("N", "unchanged");
	public static final FileChangeStatus MODE_CHANGED = new FileChangeStatus("m", "mode-changed");
	public static final FileChangeStatus CHANGED = new FileChangeStatus("M", "changed");
	public static final FileChangeStatus RENAMED_CHANGED = new FileChangeStatus("r", "renamed/changed");
	public static final FileChangeStatus ADDED = new FileChangeStatus("A", "added");
	public static final FileChangeStatus COPIED = new FileChangeStatus("C", "copies");
	public static final FileChangeStatus RENAMED = new FileChangeStatus("R", "renamed");
	public static final FileChangeStatus DELETED = new FileChangeStatus("D", "remove");

	/**
	 * Ordinals follow the declaration order of the constants above, from UNCHANGED at 0 to DELETED
	 * at 7.
	 */
	private static int nextOrdinal;

	private final String code;
	private final int ordinal;
	private final String description;

	private FileChangeStatus(String code, String description) {
		this.code = code;
		this.description = description;
		ordinal = nextOrdinal++;
	}

	@Override
	public String toString() {
		return code;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public String getDescription() {
		return description;
	}
}

package norterex;

/**
 * Fixed set of change kinds; each one has a short code returned by toString and a description.
 */
public final class ChangeType7 {

	public static final ChangeType7 UNCHANGED = new ChangeType7("N", "unchanged");
	public static final ChangeType7 MODE_CHANGED = new ChangeType7("m", "mode-changed");
	public static final ChangeType7 CHANGED = new ChangeType7("M", "changed");
	public static final ChangeType7 RENAMED_CHANGED = new ChangeType7("r", "renamed/changed");
	public static final ChangeType7 ADDED = new ChangeType7("A", "added");
	public static final ChangeType7 COPIED = new ChangeType7("C", "copies");
	public static final ChangeType7 RENAMED = new ChangeType7("R", "renamed");
	public static final ChangeType7 DELETED = new ChangeType7("D", "remove");

	/**
	 * Ordinals follow the declaration order of the constants above, from UNCHANGED at 0 to DELETED
	 * at 7.
	 */
	private static int nextOrdinal;

	private final String code;
	private final int ordinal;
	private final String description;

	private ChangeType7(String code, String description) {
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

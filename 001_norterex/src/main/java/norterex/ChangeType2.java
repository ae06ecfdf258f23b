package norterex;

/**
 * toString gives the lowercase label used in diagnostics.
 */
public enum ChangeType2 {
	added("added"),
	removed("removed"),
	modified("modified"),
	unchanged("unchanged");

	private final String label;

	ChangeType2(String label) {
		this.label = label;
	}

	public String toString() {
		return this.label;
	}
}

/*
 * Four kinds of line change whose toString gives the lowercase label that ChangeSpan and
 * LineChange print.
 */
package norterex;

public enum LineChangeType {
	added("added"),
	removed("removed"),
	modified("modified"),
	unchanged("unchanged");

	private final String label;

	LineChangeType(String label) {
		this.label = label;
	}

	public String toString() {
		return this.label;
	}
}

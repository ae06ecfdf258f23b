/*
 * Status kinds used for rename candidates, each carrying a label equal to its constant name.
 */
package norterex;

public enum StatusKind {

	added("added"),
	untracked("untracked"),
	removed("removed"),
	missing("missing");

	private final String label;

	private StatusKind(String label) {
		this.label = label;
	}

	public String getLabel() {
		return this.label;
	}

}

/*
 * Root placement choices whose toString gives the same text as the matching setting option.
 */
package norterex;

public enum RootPositioning {
	beforeFirstMerge("beforeFirstMerge"),
	downmost("downmost"),
	byTime("byTime"),
	byTimeAndMerge("byTimeAndMerge");

	private final String label;

	RootPositioning(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		return this.label;
	}
}

/*
 * Three detail levels, each carrying a lowercase text label.
 */
package norterex;

enum DetailLevel {
	NONE("none"), SHORT("short"), FULL("full");

	final String label;

	DetailLevel(String label) {
		this.label = label;
	}
}

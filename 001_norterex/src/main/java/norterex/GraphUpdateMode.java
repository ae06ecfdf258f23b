/*
 * Each of three modes sets two flags: intermediate updates and reload on change. Only RESET
 * enables intermediate updates, and NO_INTERMEDIATE_UPDATES disables both.
 */
package norterex;

public enum GraphUpdateMode {
	DEFAULT(false, true),
	RESET(true, true),
	NO_INTERMEDIATE_UPDATES(false, false);

	private final boolean intermediateUpdates;
	private final boolean reloadOnChange;

	GraphUpdateMode(final boolean intermediateUpdates, final boolean reloadOnChange) {
		this.intermediateUpdates = intermediateUpdates;
		this.reloadOnChange = reloadOnChange;
	}

	public boolean isIntermediateUpdates() {
		return intermediateUpdates;
	}

	public boolean isReloadOnChange() {
		return reloadOnChange;
	}
}

/*
 * Pairs a phase name, used as a line prefix, with sub-phases counted as finished once it is done.
 */
package norterex;

public class ProgressPhase {
	final String name;
	final ProgressPhase[] subPhases;

	public ProgressPhase(String name, ProgressPhase... subPhases) {
		this.name = name;
		this.subPhases = subPhases;
	}

	@Override
	public String toString() {
		return name;
	}
}

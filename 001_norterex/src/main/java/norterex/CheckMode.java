/*
 * Combines visit results by priority: any regular yields regular, otherwise any assertions yields
 * assertions, otherwise stop, including when no modes are given.
 */
package norterex;

public enum CheckMode {
	regular,
	assertions,
	stop;

	public static CheckMode combine(CheckMode... modes) {
		boolean hasAssertions = false;
		boolean hasRegular = false;
		for (CheckMode mode : modes) {
			if (mode == regular) {
				hasRegular = true;
			} else if (mode == assertions) {
				hasAssertions = true;
			}
		}
		return hasRegular ? regular : hasAssertions ? assertions : stop;
	}
}

/*
 * Declares a boolean setting, on by default and applied without restart, that lets the conflict
 * solver take a missing index stage from the file's history.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class BaseBlobLogProperty extends @QPropDescB(
	key = "conflictSolver.determineBaseBlobIdFromLogIfNotPresentInIndex",
	desc = "By default, the base blob ID (stage 1) is determined from the file's history (log) if it is not present in the index. Set this option to `false` to skip this optimization.",
	def = true,
	needsRestart = false) BooleanProperty {
}

package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Boolean setting, default true, that makes the details panel show separate on-branches and
 * merged-to-branches lists instead of one combined list.
 */
class SeparateBranchListsProp extends @QPropDescB(key = "log.details.separateOnBranchesAndMergedToBranches", desc = "If set to `true` the Log's " +
		"Commit (details) view will show 'on branches' and 'merged to branches' lists, otherwise one " +
		"'branches (on or merged to)' list.", def = true, needsRestart = false) BooleanProperty {
}

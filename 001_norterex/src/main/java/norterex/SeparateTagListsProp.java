package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Boolean setting, default true, that makes the details panel show separate same-state and closest
 * tag lists instead of one combined list.
 */
class SeparateTagListsProp extends @QPropDescB(key = "log.details.separateSameStateTagsAndClosestTags", desc = "If set to `true` the Log's " +
		"Commit (details) view will show 'same state tags' and 'closest tags' lists, otherwise one " +
		"'tags (same state or closest)' list.", def = true, needsRestart = false) BooleanProperty {
}

package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Defaults to true; setting false removes stash operations from advanced mode.
 */
class StashActionOption extends @QPropDescB(key = "standard.actions.advanced.stash", def = true, desc = "Set this option to `true` to activate Stash-related operations in the advanced mode.") BooleanProperty {}

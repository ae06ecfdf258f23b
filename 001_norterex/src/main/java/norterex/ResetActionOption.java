package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Defaults to true; setting false removes Reset Advanced from advanced mode.
 */
class ResetActionOption extends @QPropDescB(key = "standard.actions.advanced.resetAdvanced", def = true, desc = "Set this option to `true` to activate 'Reset Advanced' in the advanced mode.") BooleanProperty {}

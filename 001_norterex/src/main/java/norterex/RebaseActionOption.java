package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Defaults to true; setting false removes Rebase from advanced mode.
 */
class RebaseActionOption extends @QPropDescB(key = "standard.actions.advanced.rebase", def = true, desc = "Set this option to `true` to activate 'Rebase' in the advanced mode.") BooleanProperty {}

package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * When false, Unstage All is left out of the menu. Read once, so a change needs a restart.
 */
class UnstageAllProperty extends @QPropDescB(key = "standard.actions.advanced.unstageAll", def = true, needsRestart = true, desc = "Set this option to `true` to offer 'Unstage All' in the Local menu.") BooleanProperty {}

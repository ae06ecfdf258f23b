package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * When false, Push to Gerrit is left out of the menu. Read once, so a change needs a restart.
 */
class PushToGerritMenuProperty extends @QPropDescB(key = "standard.actions.pushToGerrit", def = false, needsRestart = true, desc = "Set this option to `true` to offer 'Push to Gerrit' in the Remote menu.") BooleanProperty {}

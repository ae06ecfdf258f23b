package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * When false, Stage All is left out of the menu. Read once, so a change needs a restart.
 */
class StageAllProperty extends @QPropDescB(key = "standard.actions.advanced.stageAll", def = true, needsRestart = true, desc = "Set this option to `true` to offer 'Stage All' in the Local menu.") BooleanProperty {}

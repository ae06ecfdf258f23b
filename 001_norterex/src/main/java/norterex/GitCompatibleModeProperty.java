/*
 * Declares the boolean setting status.gitCompatibleMode, which defaults to true and applies
 * without a restart; ScanCache reads it in its single-argument constructor.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class GitCompatibleModeProperty extends @QPropDescB(key = "status.gitCompatibleMode",def = true,needsRestart = false,desc = "Set this option to `false` to enable some tweaks to the 'git status' calculation. Warning! This may make status results differ from command line 'git status'.") BooleanProperty {
}

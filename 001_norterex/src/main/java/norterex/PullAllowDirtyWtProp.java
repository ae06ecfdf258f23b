/*
 * Experimental boolean setting, false by default and applied without a restart, that lets pull run
 * on a dirty working tree.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PullAllowDirtyWtProp extends @QPropDescB(key = "standard.pull.allowDirtyWt", def = false, needsRestart = false, experimental = true,
		desc = "If this option is set to `true` Pull will be applicable even if the working tree is dirty.") BooleanProperty
{
}

/*
 * Boolean setting, default true, that MiniLog.updateCommits checks before listing commits; when it
 * is false the list stays empty.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;
import com.miratra.core.prop.BooleanProperty;

class MiniLogEnabledProperty extends @QPropDescB(key = "standard.miniLog.enable",
        alternates = {"standard.miniLog"},
        def = true,
        needsRestart = false,
        desc = "If this option is set to `true` the Mini-Log is shown in the Local Commit view.")
        BooleanProperty {
}

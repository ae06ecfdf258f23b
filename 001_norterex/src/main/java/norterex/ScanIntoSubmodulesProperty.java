/*
 * Boolean setting, default true and applied without restart, with an alternate key; the refresh
 * checks class exposes it publicly.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ScanIntoSubmodulesProperty extends @QPropDescB(key = "refresh.scanIntoSubmodules",
            def = true,
            needsRestart = false,
            desc = "Set to `false` to make the Refresh skip scanning submodule folders.",
            alternates = "refresh.scan-into-submodules")
        BooleanProperty {
}

/*
 * Boolean option, default false and applied without restart, which PullCommand.runFor reads to
 * decide whether to pull only the selected remote.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class HonorRemoteSelectionProp extends @QPropDescB(
        key = "pull.honorRemoteSelection",
        def = false,
        needsRestart = false,
        desc = "If the Pull command should honor the remote selection in the Branches view (to pull the selected remote), set this option to `true`."
) BooleanProperty {
}

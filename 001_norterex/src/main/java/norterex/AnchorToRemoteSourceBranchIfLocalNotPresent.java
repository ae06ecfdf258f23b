/*
 * Declares an experimental boolean setting, off by default and needing no restart, that places
 * intra-repository pull requests at the remote source branch when the local one is absent.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AnchorToRemoteSourceBranchIfLocalNotPresent extends @QPropDescB(key = "standard.pullRequest.anchorToRemoteSourceBranchIfLocalBranchIsNotPresent", def = false, experimental = true, needsRestart = false, desc = "Set to `true` to display intra-repository pull requests at the remote source branch if the local source branch is not present.") BooleanProperty {
}

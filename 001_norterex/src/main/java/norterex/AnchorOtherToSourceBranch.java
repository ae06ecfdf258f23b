/*
 * Declares an experimental boolean setting, off by default and needing no restart, that attaches
 * intra-repository pull requests covered by no other rule to their source branch.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AnchorOtherToSourceBranch extends @QPropDescB(key = "standard.pullRequest.anchorOtherToSourceBranch", def = false, experimental = true, needsRestart = false, desc = "Set to `true` to display intra-repository pull requests for which no other rules apply attached to the source instead of the target branch.") BooleanProperty {
}

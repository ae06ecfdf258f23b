/*
 * Declares an experimental boolean setting, off by default and needing no restart, that attaches
 * the current user's intra-repository pull requests to the source branch.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AnchorAuthorToSourceBranch extends @QPropDescB(key = "standard.pullRequest.anchorAuthorToSourceBranch", def = false, experimental = true, needsRestart = false, desc = "Set to `true` to display intra-repository pull requests for which the current user is the author attached to the source instead of the target branch.") BooleanProperty {
}

/*
 * Declares a boolean setting, on by default and applied without restart; when it is true,
 * Integrate goes on for a diverged feature branch that the reflog check counts as a rewrite.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class IntegrateAllowRewriteOption extends @QPropDescB(
    key = "standard.feature.integrate.allowIfCompleteRewriteOfRemoteBranch",
    def = true,
    needsRestart = false,
    desc = "Set this option to `true` to make Integrate offer to rebase onto the main branch, if the local feature branch is not equal to the remote branch but has been detected to be a complete rewrite of the remote branch (i.e. without new commits on the remote branch)."
) BooleanProperty {
}

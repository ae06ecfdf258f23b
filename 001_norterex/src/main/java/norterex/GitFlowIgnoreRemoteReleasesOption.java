/*
 * Declares a boolean setting, false by default and changeable without restart, for ignoring remote
 * release branches when checking that no release branch exists before starting one.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class GitFlowIgnoreRemoteReleasesOption extends @QPropDescB(
    key = "gitflow.ignoreRemoteReleasesOnStartOfNewRelease",
    def = false,
    needsRestart = false,
    desc = "Set the option to `true` to make NorteRex ignore possible remote hotfix releases when ensuring that no release branch exists yet. Ignoring remote releases somewhat undermines Git-Flow's strictness, but it's how Git-Flow AVH currently works."
) BooleanProperty {
}

/*
 * Declares a boolean setting, false by default and changeable without restart, for ignoring remote
 * hotfix branches when checking that no hotfix branch exists before starting one.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class GitFlowIgnoreRemoteHotfixesOption extends @QPropDescB(
    key = "gitflow.ignoreRemoteHotfixesOnStartOfNewHotfix",
    def = false,
    needsRestart = false,
    desc = "Set the option to `true` to make NorteRex ignore possible remote hotfix branches when ensuring that no hotfix branch exists yet. Ignoring remote hotfixes somewhat undermines Git-Flow's strictness, but it's how Git-Flow AVH currently works."
) BooleanProperty {
}

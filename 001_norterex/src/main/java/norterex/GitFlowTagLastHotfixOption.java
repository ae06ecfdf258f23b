/*
 * Declares a boolean setting, false by default and needing no restart, that chooses whether
 * finishing a hotfix tags its last commit instead of the merge commit on master.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class GitFlowTagLastHotfixOption extends @QPropDescB(
    key = "gitflow.tagLastHotfixCommitInsteadOfMaster",
    def = false,
    needsRestart = false,
    desc = "Set the option to `true` to make NorteRex tag the last hotfix commit instead of the subsequent merge commit on master when finishing a Git-Flow hotfix."
) BooleanProperty {
}

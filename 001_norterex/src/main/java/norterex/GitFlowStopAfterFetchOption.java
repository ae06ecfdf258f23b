/*
 * Declares a boolean setting, true by default and changeable without restart, that stops an
 * operation after a fetch leaves local and remote branches diverged, splitting the work into two
 * steps.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class GitFlowStopAfterFetchOption extends @QPropDescB(
    key = "gitflow.stopAfterFetchingDivergence",
    def = true,
    needsRestart = false,
    desc = "Stop the current operation after fetching remote commits which are now resulting in a divergence between remote and local branch. Even though Git-Flow can handle such scenarios, it's usually easier to understand the overall operation result when performing the operation in two steps."
) BooleanProperty {
}

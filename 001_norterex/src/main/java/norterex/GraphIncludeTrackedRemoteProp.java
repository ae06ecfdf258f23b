/*
 * Declares a boolean setting, true by default, that RootSetManager reads before registering the
 * commit of HEAD's upstream branch under the HEAD anchor.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Only consulted when the graph settings also include tracked branches; otherwise its value has no
 * effect.
 */
class GraphIncludeTrackedRemoteProp extends @QPropDescB(
    key = "log.graph.refresh.includeTrackedRemoteBranchForHead",
    def = true,
    needsRestart = false,
    alternates = "log.graph.includeTrackedRemoteBranchForHead",
    desc =
        "By default, NorteRex will include include the HEAD's tracked branch when "
        + "'Include Tracked Remote Branches' option is set. To not include this branch, set this option to `false`.") BooleanProperty
{
}

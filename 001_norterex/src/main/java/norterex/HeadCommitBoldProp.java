/*
 * Boolean setting under key log.graph.draw.headCommitBold with an alternate key, defaulting to
 * true and taking effect without restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
        key = "log.graph.draw.headCommitBold",
        def = true,
        needsRestart = false,
        alternates = {"log.graph.showHeadCommitBold"},
        desc = "Defines whether in Log or Journal the HEAD commit is shown in bold."
)
class HeadCommitBoldProp extends BooleanProperty {
}

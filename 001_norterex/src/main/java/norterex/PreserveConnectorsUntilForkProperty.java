/*
 * Declares the boolean setting that chooses between keeping connectors down to the fork commit and
 * joining them early. It is off by default, applied without restart and also read under an
 * alternate key.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PreserveConnectorsUntilForkProperty extends @QPropDescB(
        key = "log.graph.layout.preserveConnectorsUntilFork",
        def = false,
        needsRestart = false,
        alternates = "log.graph.preserveConnectorsUntilFork",
        desc = "Set to `true` to keep connectors alive down to the actual fork commit instead of trying to join to other existing connectors as soon as possible. This may result in graphs which are wider but may be easier to understand.") BooleanProperty {
}

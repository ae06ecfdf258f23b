/*
 * Boolean preference, default false, read by GraphLayoutSettings; when it is true,
 * ConnectorColumns appends every fork as the right-most column.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
  key = "log.graph.layout.forkRightMost",
  def = false,
  needsRestart = false,
  alternates = {
    "log.graph.forkRightMost"
  },
  desc = "Set to `true` to have new connectors fork off to the very right of the Log graph."
)
class ForkRightMostProp extends BooleanProperty {
}

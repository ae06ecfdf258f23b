/*
 * Declares the off-by-default boolean setting that keeps the parents' order when laying out the
 * Log graph, possibly at the cost of more crossing connectors. It applies without restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PreserveParentOrderProperty extends @QPropDescB(
  key = "log.graph.layout.preserveParentOrder",
  def = false,
  needsRestart = false,
  alternates = "log.graph.preserveParentOrder",
  desc = "Set to `true` to preserve the parent order when layouting the Log graph. This may result in additional connector" +
         " intersections."
) BooleanProperty {
}

/*
 * Declares the off-by-default boolean setting that puts the Working Tree and Index nodes at the
 * top of the Log graph instead of beside HEAD. It applies without restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class WtNodesTopmostProperty extends @QPropDescB(
  key = "log.graph.wt.showTopmost",
  def = false,
  needsRestart = false,
  alternates = "log.graph.showWtNodesTopmost",
  desc = "By default, NorteRex will display the Working Tree\\/Index node next to the HEAD node. Set this property to `true` to " +
         "force displaying these nodes topmost."
) BooleanProperty {
}

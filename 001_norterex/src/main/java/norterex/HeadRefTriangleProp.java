/*
 * Boolean preference, default true, read through RefLabel.isHeadRefTriangleEnabled; showTriangle
 * also requires the label to be a local ref.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
  key = "log.graph.draw.headRefWithTriangle",
  def = true,
  needsRestart = false,
  alternates = {
    "log.graph.drawHeadRefWithTriangle"
  },
  desc = "If set to `true`, the current branch (HEAD) will be drawn with a triangle. If set to `false`, the branch will be drawn without the triangle."
)
class HeadRefTriangleProp extends BooleanProperty {
}

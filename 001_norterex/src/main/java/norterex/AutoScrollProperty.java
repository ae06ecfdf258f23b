package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Default true: tables scroll their selection into view when rows or the selection change.
 */
@QPropDescB(
  key = "ui.table.autoScroll",
  def = true,
  needsRestart = false,
  desc = "By default tables scroll the selected rows into view when their rows or their selection change. "
         + "To keep the scroll position instead, set this option to `false`." )
class AutoScrollProperty extends BooleanProperty
{
}

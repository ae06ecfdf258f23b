/*
 * Integer setting read by AutoScrollDropEffect: milliseconds, default 30 and at most 2000, between
 * later scroll steps once auto-scrolling has started.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

@QPropDescI(
  key = "dnd.autoScroll.repeatDelay",
  max = 2000,
  def = 30,
  needsRestart = false,
  desc = "This configures the minimum delay in ms to wait with the mouse over the top or bottom of the " +
         "control while auto-scrolling." )
class AutoScrollRepeatDelayOption extends IntegerProperty
{
}

/*
 * Integer setting read by AutoScrollDropEffect: milliseconds, default 500 and at most 2000, to
 * hold the pointer still before the first scroll step.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

@QPropDescI(
  key = "dnd.autoScroll.initialDelay",
  max = 2000,
  def = 500,
  needsRestart = false,
  desc = "This configures the delay in ms to wait with the mouse over the top or bottom of the control to start "
         + "auto-scrolling." )
class AutoScrollInitialDelayOption extends IntegerProperty
{
}

package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Default false: on macOS, Home, End, Page Up and Page Down keep the native table behaviour.
 */
@QPropDescB(
  key = "ui.table.macNavigationKeys",
  def = false,
  desc = "On macOS, set this option to `true` to have Home, End, Page Up and Page Down move the table selection "
         + "instead of only scrolling." )
class NavigationKeysFlag extends BooleanProperty
{
}

package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Default true: tables copy their selected rows with Ctrl+C (Cmd+C on macOS).
 */
@QPropDescB(
  key = "ui.table.copy",
  def = true,
  desc = "By default the selected rows of a table are copied as tab-separated text with Ctrl+C (Cmd+C on macOS). "
         + "To deactivate this key binding, set this option to `false`." )
class CopyEnabledFlag extends BooleanProperty
{
}

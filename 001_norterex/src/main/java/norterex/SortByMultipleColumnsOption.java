/*
 * Boolean setting, default true: when it is true, tables break ties using earlier clicked sort
 * columns; when it is false, only the most recently clicked column decides the order.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
  key = "ui.table.sortByMultipleColumns",
  def = true,
  needsRestart = false,
  desc = "By default table columns are sorted by multiple columns in the reverse order of their clicks. "
         + "To deactivate this feature, set this option to `false`." )
class SortByMultipleColumnsOption extends BooleanProperty
{
}

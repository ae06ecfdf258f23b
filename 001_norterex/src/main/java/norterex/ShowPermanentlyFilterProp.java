/*
 * Boolean setting, false by default and applied without restart, that keeps the filter field shown
 * instead of collapsing it when empty.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
key = "standard.filter.showPermanently",
def = false,
needsRestart = false,
desc = "If this option is set to `true` the filter input field should not automatically hide if cleared and unfocused.")
class ShowPermanentlyFilterProp extends BooleanProperty {
}

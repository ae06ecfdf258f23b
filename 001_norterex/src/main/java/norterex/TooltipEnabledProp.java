/*
 * Boolean setting "tooltip.enabled", default true; createPopup checks it on every show.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class TooltipEnabledProp extends @QPropDescB(def = true, needsRestart = false, desc = "This option allows to disable the multi-line tooltips.", key = "tooltip.enabled") BooleanProperty {
}

/*
 * Boolean setting "ui.dpiAutoScaling", false by default.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class DpiAutoScalingProp extends @QPropDescB(key = "ui.dpiAutoScaling", def = false, desc = "This defines whether SWT should handle scaling automatically. Usually this is done on macOS and Linux.") BooleanProperty {
}

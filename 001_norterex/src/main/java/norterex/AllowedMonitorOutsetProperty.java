/*
 * Declares the integer setting for how many pixels, by default 16, a window may lie beyond the
 * monitor bounds before it is shifted.
 */
package norterex;

import com.miratra.core.prop.IntegerProperty;
import com.miratra.core.prop.QPropDescI;

class AllowedMonitorOutsetProperty extends @QPropDescI(
    key = "ui.window.allowedMonitorOutset",
    def = 16,
    needsRestart = false,
    desc = "This value configures how many pixels a window might be placed outside the monitor bounds until it will be shifted."
) IntegerProperty {
}

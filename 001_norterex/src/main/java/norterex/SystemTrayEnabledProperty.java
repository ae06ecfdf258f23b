/*
 * Declares the boolean setting systemtray.enabled, off by default, which SystemTrayFactory reads
 * once to decide whether a tray icon is shown.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class SystemTrayEnabledProperty extends @QPropDescB(
        key = "systemtray.enabled",
        def = false,
        desc =
                "Set to `true` to show the system tray icon. The system tray might not be available on certain platforms.\n" +
                        "\n" +
                        "On Linux, the system tray icon might cause problems with Unity desktops."
) BooleanProperty {
}

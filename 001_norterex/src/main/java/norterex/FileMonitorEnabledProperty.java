/*
 * Boolean property fileMonitor.enabled, default true, alternate filemonitor.enabled; FileMonitor
 * reads it once at class load.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class FileMonitorEnabledProperty
        extends @QPropDescB(key = "fileMonitor.enabled", def = true, alternates = "filemonitor.enabled", desc = "Set to `false` to disable the file monitor (which watches for file system changes).") BooleanProperty {
}

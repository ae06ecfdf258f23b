/*
 * Declares the boolean setting fileMonitor.watchUncPaths, off by default and also accepted under
 * two alternate keys, which turns on file monitoring of UNC paths on Windows.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class WatchUncPathsPropDesc extends @QPropDescB(key = "fileMonitor.watchUncPaths", def = false, alternates = "filemonitor.watchUncPaths, filemonitor.watch-unc-paths",
        desc = "*(Windows Only)* Set this option " +
                "to `true` to enable file monitoring for UNC paths. Depending on the network drive type, this may " +
                "slow down file monitoring and\\/or may not work reliably.") BooleanProperty
{
}

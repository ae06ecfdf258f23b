package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Whether folders on non-fixed drives are monitored (Windows only).
 */
@QPropDescB(
key =   "fileMonitor.watchNonFixedDrives",
def =   true,
alternates =
  "filemonitor.watchNonFixedDrives, filemonitor.watch-non-fixed-drives",
desc =
  "*(Windows Only)* Set this option to `false` to disable file monitoring for folders that are located on " +
  "removable drives."
)
class WatchNonFixedDrivesSetting extends com.miratra.core.prop.BooleanProperty {
}

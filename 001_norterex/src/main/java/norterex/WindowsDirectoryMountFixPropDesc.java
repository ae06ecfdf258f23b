/*
 * Declares the experimental boolean setting fileMonitor.windowsDirectoryMountFix, on by default.
 * Setting it to false skips the special handling for directory mounts on Windows.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class WindowsDirectoryMountFixPropDesc extends @QPropDescB(key = "fileMonitor.windowsDirectoryMountFix", def = true, experimental = true,
            desc = "*(Windows Only)* Set this option to `false` to skip special handling for directory mounts.") BooleanProperty
{
}

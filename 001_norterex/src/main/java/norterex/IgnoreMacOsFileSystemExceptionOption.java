/*
 * Experimental boolean property declared entirely through its QPropDescB annotation: off by
 * default, applied without restart, with an empty class body.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class IgnoreMacOsFileSystemExceptionOption extends @QPropDescB(
        key = "core.status.ignoreGenericFileSystemExceptionOnMacOs",
        def = false,
        needsRestart = false,
        experimental = true,
        desc = "Set to `true` to ignore generic file system exceptions when processing the status on MacOS."
) BooleanProperty {

}

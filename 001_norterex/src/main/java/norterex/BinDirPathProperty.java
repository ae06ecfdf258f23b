/*
 * Declares the boolean setting keyed executable.addBinDirectoryToPath, default true and applied
 * without restart, defined wholly by its annotation.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class BinDirPathProperty extends @QPropDescB(key = "executable.addBinDirectoryToPath", def = true, needsRestart = false, desc = "Set to `true` to add the Git binary's bin-directory to the PATH; this may be required to run Git-LFS which is not on the PATH.") BooleanProperty {
}

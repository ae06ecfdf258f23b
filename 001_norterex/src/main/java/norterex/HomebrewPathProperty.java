/*
 * Boolean setting keyed executable.addHomebrewDirectoryToPath, default false, applied without
 * restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class HomebrewPathProperty extends @QPropDescB(key = "executable.addHomebrewDirectoryToPath", def = false, needsRestart = false, desc = "Set to `true` to add `/opt/homebrew/bin` to the PATH on macOS; this typically resolves issues with the system Git-LFS.") BooleanProperty {
}

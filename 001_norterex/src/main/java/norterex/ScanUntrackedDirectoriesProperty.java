package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Controls whether the status scanner descends into untracked directories.
 */
class ScanUntrackedDirectoriesProperty extends com.miratra.core.prop.@QPropDescB(key = "status.scanUntrackedDirectories", def = true, needsRestart = false, desc = "Set to 'false' to not scan into untracked directories.") BooleanProperty {

}

/*
 * Boolean setting "log.files.detectRenames", default true, also accepted under "log.detectRenames"
 * and applied without a restart. FileChangesLoader.collectDiff reads it on each call to decide
 * whether renames are detected.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class RenameDetectionProp
    extends @QPropDescB(key = "log.files.detectRenames", def = true, needsRestart = false,
             alternates = "log.detectRenames", desc = "Specifies whether renames will be computer for the Git Log's *Files* view. In rare cases (large commits with many additions and removals and large files), rename detection may slow down the *Files* view significantly.") BooleanProperty {
}

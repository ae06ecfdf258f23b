/*
 * Boolean setting "log.files.includeUnchanged", default true, applied without a restart; when it
 * is false, collectDiff drops unchanged entries and passes false on to the walker.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class UnchangedFilesProp
    extends @QPropDescB(key = "log.files.includeUnchanged", def = true, needsRestart = false, desc =
    "Specifies whether unchanged files will be loaded for the Git Log's *Files* view. For huge repositories with many files, loading unchanged files into memory may slow down the *Files* view.") BooleanProperty {
}

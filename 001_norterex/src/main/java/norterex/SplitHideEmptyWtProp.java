/*
 * Boolean setting, off by default and needing no restart; when it is on, SplitFilesPanel maximizes
 * the index table whenever the working tree table is empty.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
    key = "files.split.hideEmptyWorkingTreeTable",
    def = false,
    needsRestart = false,
    desc = "This option defines for the split Git 'Files' tables whether in the case of all-staged changes " +
           "the Working Tree table will be hidden."
)
class SplitHideEmptyWtProp extends BooleanProperty {
}

/*
 * Boolean setting, on by default; when it is on, SplitFilesPanel's constructor creates the working
 * tree table before the index table.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
    key = "files.split.workingTreeBeforeIndex",
    def = true,
    needsRestart = false,
    desc = "This option defines for the split Git 'Files' tables the order of the Working Tree and Index tables."
)
class SplitWorkingTreeFirstProp extends BooleanProperty {
}

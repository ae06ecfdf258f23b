/*
 * Boolean setting, true by default and applied without a restart, that makes the file walk keep
 * ignored entries in its all-entries list.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AlwaysIncludeIgnoredProp
        extends @QPropDescB(key = "fileTable.filter.alwaysIncludeIgnoredFiles", def = true, needsRestart = false, desc = "When filtering files by name, matching ignored files will be always included (`true`) or only if the display of ignored files has been selected (`false`).") BooleanProperty {
}

/*
 * Boolean preference, on by default and applied without restart; its shared instance in
 * CommitTableRenderer switches diff highlighting of renamed paths.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class RenamedFilesHighlightOption extends @QPropDescB(
        key = "standard.files.highlightChangesForRenamedFiles",
        def = true,
        needsRestart = false,
        desc = "With this option the display of renamed/moved file name/path display can be configured."
) BooleanProperty {
}

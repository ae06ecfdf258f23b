/*
 * Boolean setting, on by default and needing no restart, that SplitFilesPanel.getStyleFlags turns
 * into SWT.VERTICAL or SWT.HORIZONTAL for the sash pane.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
    key = "files.split.vertical",
    def = true,
    needsRestart = false,
    desc = "This option defines whether the split Git 'Files' tables for Working Tree and Index are layed out " +
           "vertically (one above the other) or horizontally (one left to the other)."
)
class SplitVerticalProp extends BooleanProperty {
}

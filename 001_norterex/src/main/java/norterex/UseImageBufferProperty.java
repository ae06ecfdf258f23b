/*
 * Boolean setting whose key, default of false, no-restart flag and description all come from the
 * annotation; the class adds no members.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class UseImageBufferProperty extends @QPropDescB(key = "ui.tablelike.useImageBuffer", def = false, needsRestart = false,
        desc = "Specifies whether Table-like components will use image buffers to reduce possibly expensive repaints.") BooleanProperty {
}

/*
 * Declares the boolean option, off by default and applied without a restart, that decides whether
 * the Copy Blob ID menu entry is offered.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class CopyBlobIdOption extends @QPropDescB(key = "standard.graph.files.copyBlobIdAction", def = false,
        needsRestart = false,
        desc = "Set this option to `true` to show 'Copy Blob ID' popup menu entry in the Standard window's Graph Files.") BooleanProperty {
}

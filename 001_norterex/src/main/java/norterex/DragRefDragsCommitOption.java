/*
 * Declares a boolean setting, on by default and applied without restart, that decides whether
 * dragging a ref also drags its commit or only the ref.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class DragRefDragsCommitOption extends @QPropDescB(
    key = "log.graph.dragAndDrop.draggingARefShouldAlsoDragCommit",
    def = true,
    needsRestart = false,
    alternates = "log.dragAndDrop.draggingARefShouldAlsoDragCommit",
    desc = "If `true`, dragging a ref also drags the commit. If `false`, only the ref is dragged. (Does not apply to the Standard window.)"
) BooleanProperty {
}

/*
 * Boolean setting that DropMenuBuilder.isDropTarget reads to let any ref be dragged. It is off by
 * default, applies without a restart and declares two alternate keys.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AllRefsDragProperty
    extends @QPropDescB(
        key = "log.graph.dragAndDrop.allowAllRefsToBeDragged",
        def = false,
        needsRestart = false,
        alternates = "log.allowAllRefsToBeDragged,log.dragAndDrop.allowAllRefsToBeDragged",
        desc = "If `true`, all refs may be dragged, e.g. remote branches."
    ) BooleanProperty {
}

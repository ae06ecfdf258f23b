/*
 * Declares a boolean setting, off by default and applied without restart; when true, Rebase and
 * other advanced operations are offered for drops of commits onto ancestors.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AdvancedDropOntoAncestorsOption extends @QPropDescB(
    key = "log.graph.dragAndDrop.offerAdvancedOperationsForDropsOntoAncestors",
    def = false,
    needsRestart = false,
    alternates = "log.dragAndDrop.offerAdvancedOperationsForDropsOntoAncestors",
    desc = "If `true`, advanced operations (like Rebase) will be offered even when dragging commits(s) onto ancestors."
) BooleanProperty {
}

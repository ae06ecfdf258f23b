/*
 * A boolean setting, default false, that needs no restart and is also read from an alternate key.
 * Its description says true only focuses the Changes view, while false also selects the next
 * change.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class GotoNextPrevFocusOption extends @QPropDescB(
    key = "changes.gotoNextPrev.justFocus",
    def = false,
    needsRestart = false,
    alternates = "changesView.gotoNextPrev.justFocus",
    desc = "If the Changes view does not have the focus and Go To Next/Prev is invoked, the Changes view " +
            "will be focused. In that case, this option determines whether a next change is selected (`false`) " +
            "or just focused (`true`)."
) BooleanProperty {
}

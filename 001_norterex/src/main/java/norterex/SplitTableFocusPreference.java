package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Global property, default true, applied without restart; read synchronized each time the commit
 * dialog is prepared.
 */
class SplitTableFocusPreference extends @QPropDescB(
        key = "commit.splitTableFocus",
        def = true,
        needsRestart = false,
        desc = "If set to `true`, the commit dialog offers the message of a rebase, merge, cherry-pick or revert in progress, and selects unstaged changes only when amending is not possible."
) BooleanProperty {
}

/*
 * Boolean property, true by default and applied without restart, that GitSettings reads when a
 * forced push targets a remote.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ForcedPushConfirmationProp extends @QPropDescB(
        key = "push.forcedPushConfirmationForSafeBranches",
        def = true,
        needsRestart = false,
        desc = "If set to `false`, no confirmation will be needed for a forced push and related operations on specific branches, such as feature branches."
) BooleanProperty {
}

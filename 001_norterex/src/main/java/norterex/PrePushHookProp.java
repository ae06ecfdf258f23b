/*
 * A boolean preference, off by default and applied without a restart. The push operation reads it
 * to decide whether to ask about an existing pre-push hook.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PrePushHookProp extends @QPropDescB(
    key = "push.requestPrePushHookConfirmation",
    def = false,
    needsRestart = false,
    desc = "Specifies whether NorteRex should check for an existing pre-push hook and request confirmation to run it (only used by the main Push operations)."
)BooleanProperty {}

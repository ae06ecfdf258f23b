/*
 * Declares the boolean option, off by default and applied without a restart, that SizedToggleState
 * reads to decide whether focusing the commit message field selects the first Index file.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class SelectIndexOnFocusCommitMessageOption extends @QPropDescB(key = "standard.selectIndexOnFocusCommitMessage", def = false,
        needsRestart = false,
        desc = "If this option is set to `true` and the commit message input field receives the "
                + "focus, the first Index file is selected. If set to `false`, nothing "
                + "happens.") BooleanProperty {
}

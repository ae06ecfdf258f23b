/*
 * Declares a boolean setting for resetting 'Ignore Whitespace'. It defaults to true, and a change
 * takes effect without a restart; false means the flag is never reset.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AutoResetIgnoreWhitespaceOption extends @QPropDescB(
    key = "changes.autoResetIgnoreWhitespace",
    def = true,
    needsRestart = false,
    desc = "By default, 'Ignore Whitespace' will be reset under certain conditions (e.g., when the file " +
            "selection changes); set this option to `false` to ensure 'Ignore Whitespace' is never reset."
) BooleanProperty {
}

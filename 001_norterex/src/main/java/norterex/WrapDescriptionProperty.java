/*
 * Preference that decides whether the no-argument constructor of CommitMessageWrapper enables
 * description wrapping; it defaults to true and applies without a restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class WrapDescriptionProperty extends @QPropDescB(
        key = "ai.commitMessageGeneration.wrapDescription",
        desc = "Specifies whether the generated commit message description should be wrapped at 72 characters, as recommended by Git commit message guidelines.",
        def = true,
        needsRestart = false
) BooleanProperty {
}

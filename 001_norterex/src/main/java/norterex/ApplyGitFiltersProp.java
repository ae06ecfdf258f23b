/*
 * Declares a boolean setting, on by default and needing no restart, that decides whether Git
 * filters run for the internal compare.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * CompareSideInput reads this value on every call, and shouldApplyGitFilters can override it.
 */
class ApplyGitFiltersProp extends @QPropDescB(
    key     = "compare.applyGitFilters",
    def     = true,
    needsRestart = false,
    desc    = "Set to `false` to skip Git filters (like LFS or git-crypt) for NorteRex's internal compare\\/diff. "
            + "Note that skipping filters makes only sense for performance reasons. "
            + "For external diff tools, filters will always be applied."
) BooleanProperty {
}

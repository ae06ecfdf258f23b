/*
 * Boolean property pull.defaultToRebase, false by default; when true, PullDialog preselects Rebase
 * whenever pulling is possible.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PullDefaultRebaseOption extends @QPropDescB(
        key = "pull.defaultToRebase",
        def = false,
        desc = "Set this option to `true` to have the *Pull* dialog always default to *Rebase*."
) BooleanProperty
{
}

/*
 * Boolean option pushUpTo.allowAnyCommit, false by default and needing no restart, which lets Push
 * Up To move the remote branch to any commit.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PushUpToAllowAnyCommitOption
    extends @QPropDescB(
        key = "pushUpTo.allowAnyCommit",
        def = false,
        needsRestart = false,
        desc = "Set this option to true if you want to be able to use Push Up To to set the remote branch to any commit, not just for pushable linear history."
    ) BooleanProperty
{
}

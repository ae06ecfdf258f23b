/*
 * Declares a boolean setting, default false, needing no restart; RebaseHelper reads it whenever
 * merging the target into HEAD is a no-op.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class InvokeInteractiveRebaseProp
   extends @QPropDescB(key = "rebase.invokeInteractiveForBranchHistory",def = false,needsRestart = false,desc = "Set to `true` to immediately invoke an Interactive Rebase for a target commit from the current branch history.")BooleanProperty {
}

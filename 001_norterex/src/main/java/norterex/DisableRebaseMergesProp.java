/*
 * Declares a boolean setting, default false, with an alternate key; RebaseHelper reads it once at
 * class load to drop --rebase-merges.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class DisableRebaseMergesProp
   extends @QPropDescB(key = "rebase.disableRebaseMerges",desc = "Set this option to `true` to skip `--rebase-merges` option even if NorteRex has detected that one of the commits to rebase is a merge commit.",alternates = {"rebase.disablePreserveMerges"},def = false)BooleanProperty {
}

/*
 * Boolean setting commit.allowToCreateEmpty, default false, no restart needed;
 * CommitSupport.confirmEmptyCommit consults it before offering an empty commit.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class AllowEmptyCommitProp extends @QPropDescB(
   key = "commit.allowToCreateEmpty",
   def = false,
   needsRestart = false,
   desc = "If `true`, the user can create empty commits (Log and Working Tree window only)."
) BooleanProperty {
}

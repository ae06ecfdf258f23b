package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Deprecated boolean setting under key submoduleUpdate.failAllIfSingleUpdateFails. It defaults to
 * false, and a change applies without restarting.
 */
class SubmoduleFailAllProperty extends @QPropDescB(
   key = "submoduleUpdate.failAllIfSingleUpdateFails",
   def = false,
   needsRestart = false,
   deprecated = true,
   desc = "By default, the submodule-update for all submodules will immediately fail once a single update fails; select to `false` to just log problems and continue the update process."
) BooleanProperty {
}

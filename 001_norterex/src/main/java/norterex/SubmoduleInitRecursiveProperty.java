package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Deprecated boolean setting under key submoduleUpdate.initializeRecursively. It defaults to true,
 * and changes apply without a restart.
 */
class SubmoduleInitRecursiveProperty extends @QPropDescB(
   key = "submoduleUpdate.initializeRecursively",
   def = true,
   needsRestart = false,
   deprecated = true,
   desc = "By default, NorteRex will recursively initialize new submodules if *And initialize new submodules* option has been set. Set this system property to `false` to initialize only first-level submodules."
) BooleanProperty {
}

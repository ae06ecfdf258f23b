package norterex;

import com.miratra.core.prop.QPropDescB;

/**
 * Enables evaluation and display of the Git-LFS state.
 */
class LfsStatusProperty extends com.miratra.core.prop.@QPropDescB(key = "status.lfs", def = true, needsRestart = false, alternates = "status.evaluateLfsState", desc = "To skip evaluation and display of the Git-LFS state, set this property to `false`. This may (slightly) increase refreshing performance, depending on the size of your `.gitattributes` files.") BooleanProperty {

}

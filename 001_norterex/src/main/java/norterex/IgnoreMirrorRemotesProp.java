/*
 * Declares a boolean setting, on by default and applied without restart, that skips branches of
 * mirror remotes when judging the pushable state.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
   key = "commitnet.ignoreMirrorRemotes",
   def = true,
   needsRestart = false,
   desc = "By default, NorteRex will ignore remote branches of 'mirror' remotes for evaluation of the 'pushable' state (and related states)."
)
class IgnoreMirrorRemotesProp extends BooleanProperty {
}

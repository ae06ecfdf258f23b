/*
 * Boolean preference, on by default, that lets pickRemote prefer the configured push default
 * remote when pushing.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PushDefaultProp extends @QPropDescB(
	key = "push.honorPushDefaultForNewBranches",
	def = true,
	needsRestart = false,
	desc = "This option specifies whether the Git configuration `remote.pushDefault` should be honored for new branches."
) BooleanProperty {
}

/*
 * Declares the boolean setting, false by default and also read under an alternate key, that makes
 * RemoteConfig stop collecting push targets after the first refspec match.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PushOnlyToFirstMatchingTargetProp extends @QPropDescB(key = "core.push.onlyToFirstMatchingTarget", desc = "By default, NorteRex will push to all branches which have been declared by (multiple) `remote.<name>.push` declarations (like command line Git does). To make NorteRex stop after pushing to the first branch, set this option to `true`.", def = false, needsRestart = false, alternates = {"push.onlyToFirstMatchingTarget"}) BooleanProperty {
}

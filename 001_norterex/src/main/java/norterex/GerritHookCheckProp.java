/*
 * Declares the boolean setting, on by default and applied without restart, that makes Gerrit
 * detection read the commit-msg hook text.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class GerritHookCheckProp extends @QPropDescB(key = "gerrit.checkCommitMsgHookContent",
		def = true,
		needsRestart = false,
		desc = "Set to 'true' to check the .git/hooks/commit-msg hook content to avoid false-positive Gerrit detection.") BooleanProperty {
}

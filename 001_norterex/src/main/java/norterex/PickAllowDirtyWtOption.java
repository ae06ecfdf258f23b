/*
 * Boolean setting, default false and applied without restart, that lets AbstractPickCommitAction
 * pick onto a working tree with local changes.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PickAllowDirtyWtOption extends @QPropDescB(
	key = "standard.pickCommit.allowDirtyWt",
	def = false,
	needsRestart = false,
	desc = "If this option is set to `true` Cherry-Pick and Revert will be applicable even if the working tree is dirty.") BooleanProperty {}

/*
 * Boolean setting, default false and applied without restart, that lets
 * AbstractPickCommitAction.canRun pass while the repository is in REBASING state.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PickInRebasingOption extends @QPropDescB(
	key = "standard.pickCommit.allowInRebasingState",
	def = false,
	needsRestart = false,
	desc = "If this option is set to `true` Cherry-Pick and Revert will be applicable even if the repository is in 'rebasing'-state.") BooleanProperty {}

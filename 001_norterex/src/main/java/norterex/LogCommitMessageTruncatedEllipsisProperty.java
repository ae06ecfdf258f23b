/*
 * Boolean setting, default on, for showing an ellipsis after truncated commit messages in the
 * graph; one older key is accepted, no restart needed.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class LogCommitMessageTruncatedEllipsisProperty extends @QPropDescB(
	key = "log.graph.commitMessage.truncatedEllipsis",
	def = true,
	alternates = {"log.graph.commitMessageTruncatedEllipsis"},
	desc = "Set to `false` to turn off displaying '...' for truncated commit messages in the Log Graph.",
	needsRestart = false
) BooleanProperty {
}

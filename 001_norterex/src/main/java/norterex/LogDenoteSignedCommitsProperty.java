/*
 * Boolean setting, default on, that marks signed commits with an icon; LogGraphTable reads it
 * before painting the signature decoration.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class LogDenoteSignedCommitsProperty extends @QPropDescB(
	key = "log.graph.draw.denoteSignedCommits",
	def = true,
	alternates = {"log.graph.denoteSignedCommits"},
	desc = "By default, NorteRex will denote signed commits by a specific icon. To skip this icon, set this option to `false`.",
	needsRestart = false
) BooleanProperty {
}

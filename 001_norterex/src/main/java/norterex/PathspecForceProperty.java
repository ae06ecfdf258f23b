/*
 * Declares the boolean setting core.pathspecFile.force, default false. When true, runWithPathspec
 * uses --pathspec-from-file without the length check, but only where Git 2.26 or later is
 * detected.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PathspecForceProperty extends @QPropDescB(
	key = "core.pathspecFile.force",
	needsRestart = false,
	def = false,
	desc = "By default, NorteRex will use the --pathspec-file option when invoking Git commands only if the command line would grow too long. Set this option to `true` to force NorteRex using --pathspec-file always (if applicable for the command)."
) BooleanProperty {
}

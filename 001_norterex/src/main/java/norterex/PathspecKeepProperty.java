/*
 * Declares core.pathspecFile.keep, default false. When true, runWithPathspec does not delete the
 * temporary pathspec file after the command.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PathspecKeepProperty extends @QPropDescB(
		key = "core.pathspecFile.keep",
		needsRestart = false,
		def = false,
		desc = "Set to `true` to keep generated pathspec files present until NorteRex is shutdown."
	) BooleanProperty {
}

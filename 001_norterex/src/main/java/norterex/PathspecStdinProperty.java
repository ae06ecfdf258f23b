/*
 * Declares core.pathspecFile.stdin, default true. When false, pathspecs are written to a temporary
 * .nul file instead of stdin.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PathspecStdinProperty extends @QPropDescB(
		key = "core.pathspecFile.stdin",
		needsRestart = false,
		def = true,
		desc = "Set to `false` to make NorteRex write pathspecs to files instead of passing to Git over stdin."
	) BooleanProperty {
}

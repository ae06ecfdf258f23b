/*
 * Boolean setting, default false, for expanding a tilde to the user's home directory.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
	key = "filePathMapper.expandTildeToHome",
	def = false,
	desc = "" +
		"If `true`, the `~` will be expanded to the user's home directory."
)
class ExpandTildeOption extends BooleanProperty {
}

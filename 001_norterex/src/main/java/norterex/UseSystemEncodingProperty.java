package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

/**
 * Whether to use the default encoding for commit messages.
 */
class UseSystemEncodingProperty extends @QPropDescB(
		key = "commit.message.useSystemEncoding",
		def = false,
		needsRestart = false,
		desc = "By default, commit messages are UTF-8 encoded. To use the default encoding for your platform instead, set to `true`."
) BooleanProperty {
}

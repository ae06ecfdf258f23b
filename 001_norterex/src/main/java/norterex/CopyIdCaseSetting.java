/*
 * Declares a boolean setting that makes Copy ID copy the id in uppercase; it is off by default and
 * applies without a restart.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class CopyIdCaseSetting extends @QPropDescB(
		key = "copyID.useUppercase",
		def = false,
		desc = "Copy ID by default copies the ID using lowercase characters. To copy with uppercase characters, set this option to `true`.",
		needsRestart = false
) BooleanProperty {
}

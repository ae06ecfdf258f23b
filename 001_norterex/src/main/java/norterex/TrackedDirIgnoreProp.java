/*
 * Declares the boolean setting 'ignore.supportTrackedDir', off by default, which lets
 * IgnoreCommand offer Ignore for tracked rows.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
		key = "ignore.supportTrackedDir",
		def = false,
		needsRestart = false,
		desc = "This option defines whether it is possible to use the Ignore command to ignore tracked directories.")
class TrackedDirIgnoreProp extends BooleanProperty {
}

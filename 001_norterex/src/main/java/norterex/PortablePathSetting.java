/*
 * Declares the boolean property that AppModel reads once at class load to decide whether a Windows
 * drive variable is added; it defaults to false.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class PortablePathSetting extends @QPropDescB(key = "storeProjectPathRelativeToApplicationRoot", def = false, desc = "If set to `true`, repository paths are stored relative to the NorteRex install location (only used on Windows, useful for portable bundles).") BooleanProperty {
}

/*
 * Boolean preference, off by default and applied without a restart, that makes Copy Relative Path
 * use backslashes.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class UseBackslashProperty extends @QPropDescB(key = "copyRelativePath.useBackslash", def = false, needsRestart = false, desc = "If set to `true`, the 'Copy Relative Path' command will use backslashs ('\\') instead of forward-slashes ('/').") BooleanProperty {
}

/*
 * Declares a boolean setting, on by default and not needing a restart, that turns the improved
 * credential-prompt handling on or off.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class ImprovedPromptProp extends @QPropDescB(
key = "credentials.improvedPromptHanding",
def = true,
needsRestart = false,
desc = "Set to `false` to disable advanced password-prompt handling; this may be break Git-LFS") BooleanProperty {}

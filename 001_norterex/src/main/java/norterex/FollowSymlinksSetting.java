/*
 * Boolean setting, default true and applied without restart; RefFileStore checks it before each
 * ref-directory walk to decide whether symlinks are followed.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

class FollowSymlinksSetting extends @QPropDescB(
    key = "core.refs.followSymlinks",
    def = true,
    needsRestart = false,
    experimental = true,
    desc = "Set to `false` to not follow symlinks in `.git/refs`. Usually you want to follow symlinks, but for certain (network-based) file systems this may be helpful to workaround problems."
) BooleanProperty {
}

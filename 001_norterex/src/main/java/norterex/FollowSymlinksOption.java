/*
 * Declares a boolean setting, on by default and changeable without restart, that
 * LooseObjectReader.walkObjects reads on each walk to decide whether to follow symbolic links.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;
import com.miratra.core.prop.QPropDescB;

@QPropDescB(
        key = "core.objects.followSymlinks",
        desc = "Set to `false` to not follow symlinks in `.git/objects`. Usually you want to follow symlinks, but for certain (network-based) file systems this may be helpful to workaround problems.",
        def = true,
        needsRestart = false
)
class FollowSymlinksOption extends BooleanProperty {
}

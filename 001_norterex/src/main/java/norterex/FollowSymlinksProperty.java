/*
 * Boolean setting, default true, controlling whether the walk of the logs directory follows
 * symbolic links.
 */
package norterex;

import com.miratra.core.prop.QPropDescB;

class FollowSymlinksProperty extends com.miratra.core.prop.@QPropDescB(key = "nodecache.reflogRoots.followSymlinks", def = true, desc = "Specifies whether to follow symlinks in .git/logs directory when collecting reflogs for the nodecache (you should change this property only if requested by our support).") BooleanProperty {
}

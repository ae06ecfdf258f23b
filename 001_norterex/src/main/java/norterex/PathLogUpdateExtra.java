/*
 * Carries the entries and child flag for a path-based log update; DEFAULT covers the root path
 * with ChangeType.INFINITY and includes children.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

class PathLogUpdateExtra implements LogUpdateExtra {
    protected static final PathLogUpdateExtra DEFAULT = new PathLogUpdateExtra( Collections.singleton( new SubmoduleRef( FsPath.ROOT, ChangeType.INFINITY ) ), true );

    final Collection entries;
    final boolean includeChildren;

    protected PathLogUpdateExtra( @NotNull Collection entries, boolean includeChildren ) {
        this.entries = entries;
        this.includeChildren = includeChildren;
    }
}

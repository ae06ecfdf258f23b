/*
 * Root node view whose FileStatus key is declared never null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RootVcsNode extends VcsNode, RefreshTarget {
    @Override
    @NotNull
    FileStatus getKey2();
}

/*
 * Callback that opens a worktree location within the given repository paths.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ResourceOpener {
    void open(@NotNull RepoPaths treeData, @NotNull WorktreeLocation currentPath);
}

/*
 * Callback that opens an item from its repository paths and file-system path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ItemOpener {
    void open(@NotNull RepoPaths treeData, @NotNull FsPath fsPath);
}

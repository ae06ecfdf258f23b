/*
 * Tree node walked by VisibilityResolver: its entries, child nodes, path, key, repository file and
 * repository-list link.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ChangeTreeNode {

    @Nullable
    RepoPaths getFile();

    @Nullable
    Object getKey();

    @NotNull
    List getEntries();

    @NotNull
    FsPath getPath();

    @NotNull
    List getChildren();

    @Nullable
    RepositoryListEntry getLinkInfo();
}

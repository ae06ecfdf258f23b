package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * getKey decides how child prefixes are built: path segments when it is non-null, a link name when
 * it is null.
 */
public interface ChangeTreeNode {

    @Nullable
    TreeData getFile();

    @Nullable
    Object getKey();

    @NotNull
    List getEntries();

    @NotNull
    RepoPath getPath();

    @NotNull
    List getChildren();

    @Nullable
    Repository2 getLinkInfo();
}

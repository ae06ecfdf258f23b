package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read-only view of a node's key, path and repository data.
 */
public interface NodeInfo {

    RepoPath getKey();

    @Nullable
    String getDisplayName();

    @NotNull
    RepoPath getPath();

    @NotNull
    TreeData getRepository();
}

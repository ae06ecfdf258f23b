package norterex;

import java.nio.file.Path;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Log window whose log can be reloaded for the given nodes.
 */
public interface LogFrameHost {
    /**
     * Reloads the log of the given nodes, from the cache only when onlyCache is set;
     * filePathForAnimation is the file whose changes are shown afterwards, if any.
     */
    void reloadNodes(boolean onlyCache, @NotNull Collection nodes, @NotNull GraphUpdateMode filesMode, @Nullable Path filePathForAnimation);
}

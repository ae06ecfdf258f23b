package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Supplies and tracks the values that the nodes of an open-repositories tree show, one per opened
 * repository root.
 */
public interface TreeNodeRegistry {
    /**
     * The value for the repository at root; current is the value the node holds now, or null. A
     * returned instance other than current replaces it.
     */
    @NotNull
    Object resolveNode(@NotNull Path root, @Nullable Object current);

    /**
     * A value was attached to a node.
     */
    void register(@NotNull Object value);

    /**
     * The open repositories were set again; the value stays attached.
     */
    void update(@NotNull Object value);

    /**
     * The value's node was closed.
     */
    void unregister(@NotNull Object value);
}

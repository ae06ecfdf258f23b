/*
 * Callback for a tree walk. It receives the path, an optional node and root, filters, entries and
 * the walk order, and returns how to continue.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface TreeWalker {
  WalkResult process(@NotNull FsPath ref, @Nullable DirEntry node, @Nullable DirEntry root, @NotNull List filters, @NotNull Iterable entries, WalkOrder order);
}

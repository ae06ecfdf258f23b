/*
 * Callback receiving a file entry, a directory node, or both; returning false stops DirNode.visit.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface IndexTreeVisitor {
    boolean accept(@Nullable StatusFileNode entry, @Nullable IndexTree node);
}

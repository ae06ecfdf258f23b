/*
 * Visits a path with a root visitor, returning the resulting nesting level.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Visitor {
  @NotNull NestingLevel visit(@NotNull FsPath path, @NotNull RootNodeVisitor visitor, @NotNull NestingLevel sourceTreeFile);
}

/*
 * Contract for conflict resolvers chosen by path. canHandle tests a path, and resolve acts on a
 * conflict file set and may return an EDT task or null.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

public abstract interface PathConflictResolver
{
  public abstract boolean canHandle(String path);

  @Nullable
  public abstract EdtTask resolve(TaskContext context, ConflictFileSet files, CommandContext operations, ShellScope shellScope)
    throws IOException;
}

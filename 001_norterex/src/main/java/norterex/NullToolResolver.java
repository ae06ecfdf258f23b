/*
 * Resolver returned by ExternalToolRunner.createResolver. Each of its three methods throws
 * BugException, so it is usable only where no selected item is ever resolved.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullToolResolver implements ToolTargetConverter {

  @NotNull
  @Override
  public String getTargetName(@NotNull Object object) {
    throw new BugException();
  }

  @NotNull
  @Override
  public TaskContext getTargetDescriptor(@NotNull Object object) {
    throw new BugException();
  }

  @Nullable
  @Override
  public Path getTargetPath(@NotNull Object object) {
    throw new BugException();
  }
}

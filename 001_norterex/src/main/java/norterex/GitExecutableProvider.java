/*
 * Single-method source of a non-null GitExecutable for callers.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface GitExecutableProvider
{
  @NotNull GitExecutable getGitExecutable();
}

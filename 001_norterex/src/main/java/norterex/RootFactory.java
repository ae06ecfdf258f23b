/*
 * Single-method factory that turns a RootContext into a RepositoryInfo.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public
interface RootFactory
{
  public RepositoryInfo createRoot(@NotNull RootContext context);
}

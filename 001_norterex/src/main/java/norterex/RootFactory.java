package norterex;

import org.jetbrains.annotations.NotNull;

public
interface RootFactory
{
  /**
   * Builds the repository root described by the given context.
   */
  public Repository3 createRoot(@NotNull RootContext context);
}

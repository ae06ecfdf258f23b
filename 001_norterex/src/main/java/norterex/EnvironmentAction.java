/*
 * Callback run on a RepositoryClient with a suffix string; it may throw GitException.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface EnvironmentAction
{
  void apply( @NotNull String suffix, @NotNull RepositoryClient environment )
    throws GitException;
}

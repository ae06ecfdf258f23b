/*
 * Builds the shared client context and per-repository clients, both parameterized by the shared
 * flag and ShellScope settings.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ClientEnvironmentFactory
{
  @NotNull
  ClientContext createGlobals( boolean shared, @NotNull ShellScope settings );

  @NotNull
  RepositoryClient createEnvironment( @NotNull RepoPaths repoPaths, int priority, boolean shared, @NotNull ShellScope settings );
}

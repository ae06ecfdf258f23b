/*
 * Adapts a ClientEnvironmentFactory to the GlobalsProvider and PrioritizedClientEnvironmentFactory
 * interfaces by fixing the shared flag and ShellScope once and forwarding every call with them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class DelegatingEnvironmentProvider implements GlobalsProvider, PrioritizedClientEnvironmentFactory
{
  private final ClientEnvironmentFactory factory;
  private final boolean shared;
  private final ShellScope settings;

  public DelegatingEnvironmentProvider( @NotNull ClientEnvironmentFactory factory, boolean shared, @NotNull ShellScope settings )
  {
    this.factory = factory;
    this.shared = shared;
    this.settings = settings;
  }

  @Override
  public ClientContext createClientEnvironmentGlobals()
  {
    return this.factory.createGlobals( this.shared, this.settings );
  }

  @NotNull
  @Override
  public RepositoryClient createClientEnvironment( @NotNull RepoPaths repos )
  {
    // The unprioritized path passes priority 0, the same value that
    // ClientEnvironmentCache.getEnvironment uses by default.
    return this.factory.createEnvironment( repos, 0, this.shared, this.settings );
  }

  @NotNull
  @Override
  public RepositoryClient createClientEnvironment2( @NotNull RepoPaths repoPaths, int priority )
  {
    // ClientEnvironmentCache takes this path because the class implements the prioritized
    // interface.
    return this.factory.createEnvironment( repoPaths, priority, this.shared, this.settings );
  }
}

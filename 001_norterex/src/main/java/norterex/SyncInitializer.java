/*
 * Defers creating a ProxySync: initializeSync passes the stored request to the factory's
 * createSync and lets its ProxySyncException propagate.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SyncInitializer implements SyncInitializer2
{
  final ProxySettings factory;
  final ShellScope request;

  SyncInitializer(ProxySettings factory, ShellScope request)
  {
    this.factory = factory;
    this.request = request;
  }

  @Override
  @NotNull
  public ProxySync initializeSync() throws ProxySyncException
  {
    return factory.createSync(request);
  }
}

/*
 * Adapts the backend initializer to the proxy sync factory interface, so proxy settings can get a
 * ProxySync from it through createSync.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BackendSyncService implements ProxySyncFactory
{
	final SyncInitializer2 backend;

	BackendSyncService (SyncInitializer2 backend)
	{
		this.backend = backend;
	}


	@Override
	public @NotNull ProxySync createSync (@NotNull ProxySettings proxySettings, @Nullable ShellScope shellScope) throws ProxySyncException
	{
		// Both arguments are ignored, and the sync comes straight from backend.initializeSync().
		return backend.initializeSync();
	}

	@Override
	public void createSyncAsync (@NotNull ProxySettings proxySettings, @Nullable ShellScope shellScope, @NotNull Consumer callback)
	{
		throw new BugException();
	}
}

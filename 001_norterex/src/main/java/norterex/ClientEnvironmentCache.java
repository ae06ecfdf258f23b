/*
 * Keeps at most one RepositoryClient per repository root path, creating clients on demand through
 * a RepositoryClientFactory and reusing them until they are closed. Instances are built either
 * empty by create or seeded with one externally owned client by fromEnvironment. Seeded clients
 * sit in fixedEnvironments, and releaseEnvironment never closes them. Every lookup must come from
 * the thread that built the cache.
 */
package norterex;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClientEnvironmentCache
{
  private final RepositoryClientFactory provider;
  private final ClientContext globals;
  private final List fixedEnvironments; //closing wrapped environments is not authorized
  private final Map environmentsByPath; //this cache refuses to track more than 1 environment per root path
  /**
   * Thread that constructed the cache; getEnvironment asserts that every caller is this thread.
   */
  private final Thread owner;

  /** remembers a single environment, leaving responsibility of closing it */
  public static ClientEnvironmentCache fromEnvironment( RepositoryClient environment )
  {
    RepositoryClientFactory provider = environment.getFactory();
    return new ClientEnvironmentCache( provider, environment.getEnvironment(), environment );
  }

  public static ClientEnvironmentCache create( RepositoryClientFactory provider, ClientContext vcsGlobals )
  {
    return new ClientEnvironmentCache( provider, vcsGlobals );
  }

  private ClientEnvironmentCache( RepositoryClientFactory provider, ClientContext globals, RepositoryClient... existingEnvironments )
  {
    this.provider = provider;
    this.globals = globals;
    this.fixedEnvironments = Arrays.asList( existingEnvironments );
    Map cache = new HashMap();
    for( RepositoryClient env: existingEnvironments ) {
      cache.put( env.getPath(), env );
    }
    this.environmentsByPath = cache;
    this.owner = Thread.currentThread();
  }

  public ClientContext getGlobals()
  {
    return this.globals;
  }

  public synchronized RepositoryClient getEnvironment( RepoPaths repos )
  {
    return getEnvironment( repos, 0 );
  }

  /**
   * Looks up by root path and creates a client only when none is cached or the cached one reports
   * closed, replacing the stale map entry. The priority reaches the factory only when it is a
   * PrioritizedClientEnvironmentFactory; otherwise it is ignored.
   */
  public synchronized RepositoryClient getEnvironment( RepoPaths repos, int priority )
  {
    Assertions.assertTrue( this.owner == Thread.currentThread() );
    Path repositoryKey = repos.getRootPath();
    RepositoryClient env = (RepositoryClient) this.environmentsByPath.get( repositoryKey );
    if( env == null || env.isClosed() ) {
      if( this.provider instanceof PrioritizedClientEnvironmentFactory ) {
        PrioritizedClientEnvironmentFactory prioritizedProvider = (PrioritizedClientEnvironmentFactory)this.provider;
        env = prioritizedProvider.createClientEnvironment2( repos, priority );
      } else {
        env = this.provider.createClientEnvironment( repos );
      }
      this.environmentsByPath.put( repositoryKey, env );
    }
    return env;
  }

  /**
   * Closes non-fixed clients but leaves them in the map, so the next getEnvironment for that root
   * sees isClosed and builds a fresh client.
   */
  public synchronized void releaseEnvironment( RepositoryClient environment )
  {
    if( this.fixedEnvironments.contains( environment ) ) {
      return;
    }
    environment.close();
  }
}

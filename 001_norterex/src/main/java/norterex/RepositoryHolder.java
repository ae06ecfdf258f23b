/*
 * Wraps a repository and checks its validity when it is fetched, at most about once per second, so
 * frequent calls skip repeated checks.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class RepositoryHolder {
  protected static final Logger2 LOG = Log.getLogger("norterex.operation.jgit");
  private final Repository6 repository;
  private long lastRefreshTime;

  protected RepositoryHolder(@NotNull Repository6 repository) {
    this.repository = repository;
  }

  protected final Repository6 getRepository() throws GitStateException {
    long now = System.currentTimeMillis();
    // lastRefreshTime starts at 0, so the first call always checks. A failed check throws before
    // the time is updated.
    if (now > this.lastRefreshTime + 1000L) {
      this.repository.checkValid();
      this.lastRefreshTime = now;
    }
    return this.repository;
  }
}

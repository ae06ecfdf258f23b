/*
 * Derives two flags from resolveRemotes for a set of repositories: mapped records whether a
 * non-empty remote map came back, and tracking whether a push can proceed.
 */
package norterex;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class UpstreamState {
  private final boolean tracking;
  private final boolean mapped;

  public UpstreamState(@NotNull Set repos) {
    Map map = ConfiguredRemoteResolver.resolveRemotes(repos, null, true, null);
    if (map == null || map.isEmpty()) {
      // Without a map, tracking holds only for exactly one repository that has at least one remote
      // and a head.
      RepositoryInfo repository = repos.size() == 1 ? (RepositoryInfo)repos.iterator().next() : null;
      this.tracking = repository != null && repository.getGitRepo().getRemotes().size() >= 1 && repository.getHead() != null;
      this.mapped = false;
    } else {
      this.tracking = allHaveRemote(map);
      this.mapped = true;
    }

  }

  public boolean getTracking() {
    return this.tracking;
  }

  public boolean getMapped() {
    return this.mapped;
  }

  /**
   * True when every repository key has a non-null head; it stops with false at the first one
   * without.
   */
  private static boolean allHaveRemote(Map roots) {
    Iterator iterator = roots.keySet().iterator();

    RepositoryInfo repository;
    do {
      if (!iterator.hasNext()) {
        return true;
      }

      repository = (RepositoryInfo)iterator.next();
    } while(repository.getHead() != null);

    return false;
  }
}

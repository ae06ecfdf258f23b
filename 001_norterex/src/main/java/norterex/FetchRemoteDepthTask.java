/*
 * Background command that fetches a remote with a fixed depth through a repository client and then
 * reports a change at the repository root. The constructor asserts that the depth is positive, so
 * zero or negative values fail that check before any fetch is made. Its command names set holds
 * only the repository root path, and the client is closed before the change is announced.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FetchRemoteDepthTask implements CommandHandler {
  private final RepositoryInfo repository;
  private final RemoteRefs remote;
  private final int depth;

  public FetchRemoteDepthTask(@NotNull RepositoryInfo repository, @NotNull RemoteRefs remote, int depth) {
    Assertions.assertTrue(depth > 0);
    this.repository = repository;
    this.remote = remote;
    this.depth = depth;
  }

  @Override
  @NotNull
  public Set getCommandNames() {
    Set set = Collections.singleton(this.repository.getRootPath());

    return set;
  }

  @Override
  @Nullable
  public EdtTask execute(@NotNull RepositoryClientFactory factory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
    try(RepositoryClient client = factory.createClientEnvironment(this.repository)) {
      client.createRemoteFetch().fetchDepth(this.remote, this.depth, output.getMonitor(), progress);
    }

    listener.notifyChanged(new ChangedEvent(this.repository, FsPath.ROOT), ChangeType.EMPTY, false);
    return null;
  }
}

/*
 * Background command that removes a remote by the stored name through a repository client, then
 * reports a change at the repository root. The client is closed by try-with-resources before the
 * change is announced, and the command names set holds only the repository root path.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class DeleteRemoteTask implements CommandHandler {
  final RepositoryInfo repository;
  final String refName;

  DeleteRemoteTask(RepositoryInfo repository, String refName) {
    this.repository = repository;
    this.refName = refName;
  }

  @Override
  @NotNull
  public Set getCommandNames() {
    Set set = Collections.singleton(this.repository.getRootPath());

    return set;
  }

  @Override
  public EdtTask execute(@NotNull RepositoryClientFactory factory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
    try(RepositoryClient client = factory.createClientEnvironment(this.repository)) {
      client.createRemoteCommand().remove(this.refName, output.getMonitor());
    }

    listener.notifyChanged(new ChangedEvent(this.repository, FsPath.ROOT), ChangeType.EMPTY, true);
    return null;
  }

}

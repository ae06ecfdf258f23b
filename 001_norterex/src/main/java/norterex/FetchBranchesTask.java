/*
 * Background command that fetches a chosen list of remote branches and records them in the
 * remote's fetch configuration. Each branch becomes one mapping from its full name to its tracking
 * ref, and the whole list is fetched in one call. The same mappings are then written via
 * FetchRefSpecs.updateRemoteFetch before listeners hear of a change at the repository root.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class FetchBranchesTask implements CommandHandler {
  private final List branches;
  private final RepositoryInfo repository;
  private final RemoteRefs remote;

  public FetchBranchesTask(@NotNull List branches, @NotNull RepositoryInfo repository, @NotNull RemoteRefs remote) {
    this.branches = branches;
    this.repository = repository;
    this.remote = remote;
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
      // An empty branch list still leads to one fetch call with no mappings.
      ArrayList refs = new ArrayList();
      Iterator iterator = this.branches.iterator();

      while(iterator.hasNext()) {
        CommitRef3 branch = (CommitRef3)iterator.next();
        String src = branch.getFullName();
        // The destination is the tracking ref that CommitRef3.remoteTrackingRef derives for this
        // remote and branch.
        String dst = CommitRef3.remoteTrackingRef(this.remote, branch).getFullName();
        refs.add(RefSpecMapping.of(src, dst, true));
      }

      client.createRemoteFetch().fetchRemote(this.remote, refs, false, TagMode.DEFAULT, false, 0, output.getMonitor(), progress);
      // Runs only after the fetch returns; if fetchRemote throws, the config is left as it was and
      // no change is announced.
      FetchRefSpecs.updateRemoteFetch(client.openRepository(), this.remote, refs, Collections.emptyList());
    }

    listener.notifyChanged(new ChangedEvent(this.repository, FsPath.ROOT), ChangeType.EMPTY, false);
    return null;
  }

}

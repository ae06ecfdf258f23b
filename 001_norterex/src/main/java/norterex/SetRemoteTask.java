/*
 * Command that adds a named remote to one repository, optionally verifying the remote first, then
 * clears the parent's cache and notifies listeners. It is built with everything it needs and
 * returns the given follow-up task when it completes.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class SetRemoteTask implements CommandHandler {
  final RepositoryInfo repositoryEntry;
  final String remoteUrl;
  final ProviderStore repository;
  final boolean verify;
  final ResourceUri remoteConfig;
  final String remoteName;
  final EdtTask result;
  final PushTargetService parent;

  SetRemoteTask(PushTargetService parent, RepositoryInfo repositoryEntry, String remoteUrl, ProviderStore repository, boolean verify, ResourceUri remoteConfig, String remoteName, EdtTask result) {
    this.parent = parent;
    this.repositoryEntry = repositoryEntry;
    this.remoteUrl = remoteUrl;
    this.repository = repository;
    this.verify = verify;
    this.remoteConfig = remoteConfig;
    this.remoteName = remoteName;
    this.result = result;
  }

  @Override
  @NotNull
  public Set getCommandNames() {
    // The command covers only the repository's root path.
    Set set = Collections.singleton(this.repositoryEntry.getRootPath());

    return set;
  }

  @Override
  public EdtTask execute(@NotNull RepositoryClientFactory clientFactory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
    // The provider mapping for the URL is saved before the client opens, so it stays even when
    // verification is cancelled or fails.
    this.parent.settings.getHostingProviders().setProviderForUrl(ResourceUri.parse(this.remoteUrl), this.repository);

    try (RepositoryClient client = clientFactory.createClientEnvironment(this.repositoryEntry)) {
      OutputListener monitor = output.getMonitor();
      if (this.verify) {
        progress.setText("Verifying \'" + this.remoteUrl + "\'");
        RepositoryNames.openRepository(this.remoteConfig, client.getPath(), client.getGitExecutable(), monitor, flag, false);
        // A raised flag ends the command with null, so no remote is added and nothing is notified.
        if (flag.isRaised()) {
          return null;
        }
      }

      // Marks the halfway point of two steps: verification, then adding the remote.
      progress.setProgress(1L, 2L);
      progress.setText("Setting remote repository");
      client.createRemoteCommand().add(this.remoteName, this.remoteConfig, monitor);
    }

    // Runs after try-with-resources has closed the client, and clears the parent's cached value.
    this.parent.cache.swapValueSynchronized(null);
    // Bare repositories get no change notification, while all others are reported as changed from
    // the root down.
    if (this.repositoryEntry.getValidity() != ValidityStatus.BARE) {
      listener.notifyChanged(new ChangedEvent(this.repositoryEntry, FsPath.ROOT), ChangeType.INFINITY, true);
    }

    return this.result;
  }
}

/*
 * Background config task that loads a remote's fetch and push URLs from the repository
 * configuration. It then returns a UI task that shows a RemotePropertiesDialog with those URLs and
 * attaches a callback that registers the edit.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RemotePropertiesTask implements ConfigTask {
  final RepositoryInfo repository;
  final Remote remote;
  final String remoteName;
  final ActionContext3 dialogs;
  RemotePropertiesTask(EditRemotePropertiesAction refAction, RepositoryInfo repository, Remote remote, String remoteName, ActionContext3 dialogs) {

    this.repository = repository;
    this.remote = remote;
    this.remoteName = remoteName;
    this.dialogs = dialogs;
  }

  @Override
  @org.jetbrains.annotations.Nullable
  public EdtTask run(
      @NotNull
      RepositoryClientFactory clientEnvironmentFactory,
      @NotNull
      ProgressSink progressSink,
      @NotNull
      Flag cancelFlag, @NotNull ShellScope jobScope) throws SourceException, RepositoryException, GitStateException {

    ResourceUri fetchUrl;
    ResourceUri pushUrl;

    // The client environment is closed before the UI task is built, so only the two URLs are
    // carried forward into it.
    try (final RepositoryClient repoEnv = clientEnvironmentFactory.createClientEnvironment(repository)) {
      RemoteConfig remoteConfig = RemoteConfig.load(repoEnv.openRepository());
      Remote remote = remoteConfig.findRemote((Textual)this.remote);
      // If the remote is no longer in the configuration, no UI task is returned and no dialog
      // opens.
      if (remote == null) {
        return null;
      } else {
        fetchUrl = remote.getFetchUrl();
        pushUrl = remote.getPushUrl();
      }
    }

    return (Scope)->{
      final RemotePropertiesDialog remotePropertiesDialog = new RemotePropertiesDialog(fetchUrl, pushUrl, null, null, repository.getRootPath(), Scope);
      remotePropertiesDialog.setCallback(new RemotePropertiesCallback(this, repository, remoteName, remotePropertiesDialog, dialogs));
    };
  }
}

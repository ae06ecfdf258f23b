/*
 * CreateRemoteTask variant for editing an existing remote: the URL values go to the superclass.
 * Once the remote exists, onCreated writes this remote's background-poll setting into the
 * repository configuration.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SetRemotePropertiesTask extends CreateRemoteTask {

    final RemoteRefs remote3;
    final boolean pollEnabled;

    SetRemotePropertiesTask(String oldName, String currentUrl, String currentPushUrl, RepositoryInfo repository, boolean urlChanged, RemoteRefs remote, boolean pollEnabled) {
        super(oldName, currentUrl, currentPushUrl, repository, urlChanged);
        this.remote3 = remote;
        this.pollEnabled = pollEnabled;
    }

    @Override
    protected void onCreated(@NotNull RepositoryClient repositoryClient) throws SourceException, GitStateException {
        // This is the same repository config from which EditRemoteAction read the initial poll
        // flag.
        Repository6 repository = repositoryClient.openRepository();
        WritableConfig repositoryConfig = repository.getConfig();
        ActiveRepositoryFetcher.setEnabled(this.remote3, repositoryConfig, this.pollEnabled);
    }
}

/*
 * Opens a repository client for the stored repository path, sets the warning flag for the stored
 * ref name to false in that repository's Git configuration, saves it, and then closes the callback
 * notification. The client sits in try-with-resources, so it is closed before the notification is
 * closed.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class ClientSetupTask extends CommandOperation {
    final RepositoryClientFactory clientFactory;

    final Path repoPath;

    final String refName;

    final Notification2 callback;

    ClientSetupTask(RepositoryClientFactory clientFactory, Path repoPath, String refName, Notification2 callback) {
        this.clientFactory = clientFactory;
        this.repoPath = repoPath;
        this.refName = refName;
        this.callback = callback;
    }

    @Override
    protected EdtTask doRun(@NotNull ProgressSink progress, @NotNull Flag cancelled) throws SourceException {
        try (RepositoryClient repositoryClient = this.clientFactory.createClientEnvironment(new FilePath(this.repoPath))) {
            GitConfig gitConfig = GitConfig.forPath(this.repoPath, repositoryClient.getGitExecutable().getRepositoryConfig());
            gitConfig.setWarning(this.refName, false);
            gitConfig.save();
        }
        this.callback.close(false);
        return null;
    }
}

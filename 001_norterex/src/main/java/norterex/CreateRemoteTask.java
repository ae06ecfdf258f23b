package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets the URLs of an existing remote: the fetch URL only when it changed, the push URL whenever one
 * is given.
 */
class CreateRemoteTask implements CommandHandler {
    final String remoteName;
    final String url;
    @Nullable
    final String pushUrl;
    final RepositoryInfo repository;
    final boolean urlChanged;

    CreateRemoteTask(String remoteName, String url, @Nullable String pushUrl, RepositoryInfo repository, boolean urlChanged) {
        this.remoteName = remoteName;
        this.url = url;
        this.pushUrl = pushUrl;
        this.repository = repository;
        this.urlChanged = urlChanged;
    }

    /**
     * Called with the same client after the URLs are written; subclasses store further remote
     * settings here.
     */
    protected void onCreated(@NotNull RepositoryClient repositoryClient) throws SourceException, GitStateException {
    }

    @Override
    @NotNull
    public Set getCommandNames() {
        return Collections.singleton(this.repository.getRootPath());
    }

    @Override
    @Nullable
    public EdtTask execute(@NotNull RepositoryClientFactory factory, @NotNull CommandOutputSink output, @NotNull RepositoryChangeListener listener, @NotNull ProgressSink progress, @NotNull Flag flag) throws GitException {
        try (RepositoryClient client = factory.createClientEnvironment(this.repository)) {
            final RemoteCommand remote = new RemoteCommand(this.repository, client);
            final OutputListener monitor = output.getMonitor();
            if (this.urlChanged) {
                remote.setUrl(this.remoteName, ResourceUri.parse(this.url), false, monitor);
            }
            if (this.pushUrl != null) {
                remote.setUrl(this.remoteName, ResourceUri.parse(this.pushUrl), true, monitor);
            }
            onCreated(client);
        }

        listener.notifyChanged(new ChangedEvent(this.repository, FsPath.ROOT), ChangeType.CONFIG, false);
        return null;
    }
}

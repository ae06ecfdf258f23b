/*
 * Checks a remote repository by listing its refs with RepositoryNames.openRepository, using the
 * git executable and working path taken from the client context, and hands the listing to the
 * callback. The fullCheck flag is passed through unchanged. A GitException is not caught here, so
 * it reaches PingRepositoryTask.doRun, which reports it, and the callback runs only when the
 * listing succeeds.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CallbackPingRepositoryTask extends PingRepositoryTask {

    private final ClientContext repoSource;
    private final RepositoryCallback callback;
    private final boolean fullCheck;


    public CallbackPingRepositoryTask(
            @NotNull ResourceUri repo,
            @NotNull RepositoryCallback callback,
            @NotNull ClientContext repoSource,
            boolean fullCheck
    ) {
        super(repo);
        this.repoSource = repoSource;
        this.callback = callback;
        this.fullCheck = fullCheck;
    }

    @Override
    protected void doPing(ResourceUri repo, ProgressSink progressSink, Flag cancelation) throws GitException {
        GitExecutable gitExecutable = this.repoSource.getGitExecutable();
        // Output from the listing is sent to OutputListener.SILENT, and the cancellation flag is
        // passed on unchanged.
        RemoteRefListing remoteRefs = RepositoryNames.openRepository(repo, this.repoSource.getPath(), gitExecutable, OutputListener.SILENT, cancelation, this.fullCheck);
        this.callback.onRepositoryInfo(repo, remoteRefs);
    }
}

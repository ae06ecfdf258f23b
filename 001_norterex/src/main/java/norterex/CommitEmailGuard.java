package norterex;

import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * Checks before a commit that the repository has a user name and email configured; only then the
 * commit goes on. The configuration is read off the UI thread.
 */
public final class CommitEmailGuard {
    private static final Logger2 LOG = Log.getLogger("norterex.commit");

    @NotNull
    private final Preferences preferences;
    @NotNull
    private final OptionStore confirmations;
    @NotNull
    private final Executor executor;
    @NotNull
    private final RepositoryClientFactory clientFactory;
    @NotNull
    private final UiThreadExecutor uiExecutor;
    @NotNull
    private final ShellScope shellScope;

    public CommitEmailGuard(@NotNull Preferences preferences, @NotNull OptionStore confirmations, @NotNull Executor executor,
                            @NotNull RepositoryClientFactory clientFactory, @NotNull UiThreadExecutor uiExecutor, @NotNull ShellScope shellScope) {
        this.preferences = preferences;
        this.confirmations = confirmations;
        this.executor = executor;
        this.clientFactory = clientFactory;
        this.uiExecutor = uiExecutor;
        this.shellScope = shellScope;
    }

    /**
     * Runs the continuation on the UI thread when the repository has a user identity; otherwise shows
     * a warning and the commit does not happen.
     */
    public void ensureCommitEmail(@NotNull RepoPaths repository, @NotNull Runnable continuation) {
        this.executor.execute(() -> {
            PersonIdent2 user = null;
            try (RepositoryClient client = this.clientFactory.createClientEnvironment(repository)) {
                user = client.openRepository().getConfigInfo();
            } catch (GitException e) {
                LOG.error(e.getMessage(), e);
            }

            final boolean configured = user != null && user.getEmail() != null;
            this.uiExecutor.executeInUiThread(() -> {
                if (configured) {
                    continuation.run();
                } else {
                    MessageDialogs.showInfoLater("sgCommitUserNotConfigured", CommitStrings.getCommitLabel(), "Git user name or email is not configured.",
                            "To commit, you have to configure 'user.name' and 'user.email'.", false, this.shellScope);
                }
            });
        });
    }
}

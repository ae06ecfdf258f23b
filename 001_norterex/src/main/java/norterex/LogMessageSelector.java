/*
 * Lets the user pick an earlier commit message from the log and hands it to a consumer. commit
 * builds a SelectMessageFromLogDialog from the stored repository objects, and a
 * MessageSelectedTask later passes the dialog's message on.
 */
package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

public final class LogMessageSelector {

    private final RepoPaths repository;
    private final RemoteConfig repository2;
    private final CacheProvider context;
    private final CommitEnvironment settings;

    public LogMessageSelector(@NotNull RepositoryInfo repository,
            @NotNull CacheProvider context,
            @NotNull CommitEnvironment settings) {
        // Uses the repository's own git repo as the remote configuration.
        this(repository, repository.getGitRepo(), context, settings);
    }

    public LogMessageSelector(@NotNull RepoPaths repository,
            @NotNull RemoteConfig repository2,
            @NotNull CacheProvider context, @NotNull CommitEnvironment settings) {
        this.repository = repository;
        this.repository2 = repository2;
        this.context = context;
        this.settings = settings;
    }

    public void commit(@NotNull ShellScope parentWindow,
            @NotNull Consumer consumer) {
        LogRootSettingsProvider commitConfig = settings.getCommitConfig();
        final SelectMessageFromLogDialog dialog
                = new SelectMessageFromLogDialog(repository, repository2,
                commitConfig, context, settings, parentWindow);
        // The consumer is not called here but later, when the task reads the dialog's message.
        dialog.show(new MessageSelectedTask(this, consumer, dialog));
    }

}

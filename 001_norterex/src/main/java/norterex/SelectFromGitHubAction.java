package norterex;

import java.util.concurrent.Executor;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the selection of issues of one GitHub repository; the chosen issues go to the consumer.
 */
final class SelectFromGitHubAction extends Action {
    private final RepositoryInfo repository;
    private final GitHubRepository repo;
    private final ServiceLocator locator;
    private final CommitEnvironment environment;
    private final UsageStats usage;
    private final Executor executor;
    private final ShellScope scope;
    private final Consumer consumer;
    private final String dialogId;

    SelectFromGitHubAction(@NotNull String title, @NotNull RepositoryInfo repository, @NotNull GitHubRepository repo, @NotNull ServiceLocator locator,
                           @NotNull CommitEnvironment environment, @NotNull UsageStats usage, @NotNull Executor executor, @NotNull ShellScope scope,
                           @NotNull Consumer consumer, @NotNull String dialogId) {
        super(title);
        this.repository = repository;
        this.repo = repo;
        this.locator = locator;
        this.environment = environment;
        this.usage = usage;
        this.executor = executor;
        this.scope = scope;
        this.consumer = consumer;
        this.dialogId = dialogId;
    }

    @Override
    protected void execute() {
        usage.recordInvocation(dialogId);
        new IssueSelector(repo, repository, locator, environment, usage, executor, scope).show(consumer);
    }
}

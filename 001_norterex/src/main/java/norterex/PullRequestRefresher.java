package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Status model that runs pull request providers for the repository of the current log.
 */
public final class PullRequestRefresher extends ProviderStatusModel implements ProviderRefreshRequester {

    private final List repositories;

    private final ServiceLocator settings;

    private final LogGraphPresenter tabHolder;

    @NotNull
    private final PathRoutingProvider registry;

    private final PrioritizedClientEnvironmentFactory filter;

    private final ShellScope options;

    public PullRequestRefresher(@NotNull List allRepositories, @NotNull ServiceLocator settings, @NotNull LogGraphPresenter tabHolder,
                                @NotNull PathRoutingProvider registry, @NotNull PrioritizedClientEnvironmentFactory decorationFactory,
                                boolean distributedLogging, ShellScope options)
    {
        super(settings, distributedLogging);;
        this.repositories = allRepositories;
        this.settings = settings;
        this.tabHolder = tabHolder;
        this.registry = registry;
        this.filter = decorationFactory;
        this.options = options;
    }

    /**
     * Runs an operation for each given repository with every provider that supports it.
     */
    @Override
    public void refreshNow(@NotNull Set repositoryIds) {
        // Without an open log there is no anchor to run against, so nothing is refreshed.
        RepositoryLog log = tabHolder.getNodeCache();
        if (log == null) {
            return;
        }

        SourceSelection anchor = SourceSelection.fromProvider(log.getState().getRepository());

        // The repositories list is cast to providers here, so every element must be an
        // AbstractPullRequestProvider or this throws ClassCastException.
        for (Object candidate : this.repositories) {
            AbstractPullRequestProvider provider = (AbstractPullRequestProvider) candidate;

            // One operation is built per supported repository id, each restricted to a singleton
            // set, rather than one operation per provider.
            for (Object repositoryId : repositoryIds) {
                if (!provider.isSupported((RepositoryId) repositoryId)) {
                    continue;
                }

                // The modified flag is always false for refreshes started here.
                ProviderOperation operation = syncRepository(anchor, false, Collections.singleton(repositoryId), provider, settings);
                // Providers may return null when there is nothing to run.
                if (operation != null) {
                    runOperation(anchor, operation);
                }
            }
        }
    }

    /**
     * Lets the provider create the synchronization operation.
     */
    @Nullable
    protected ProviderOperation syncRepository(@NotNull SourceSelection persistent, boolean modified, @Nullable Set repositories,
                                               @NotNull AbstractPullRequestProvider decoration, @NotNull ServiceLocator ps)
    {
        return decoration.createOperation(persistent, modified, repositories, this.filter, this, ps, this.options);
    }

    /**
     * Returns the selection for the repository of the log, if present.
     */
    @Override
    @Nullable
    protected SourceSelection getCurrentAnchor() {
        RepositoryLog log = tabHolder.getNodeCache();
        if (log == null) {
            return null;
        }

        return SourceSelection.fromProvider(log.getState().getRepository());
    }

    /**
     * Returns the pull request provider for the anchor, or {@code null} if there is none.
     */
    @Override
    @Nullable
    protected AbstractPullRequestProvider resolveInfo(@NotNull SourceSelection anchor) {
        RepositoryViewContext context = registry.getProviderFor(anchor.getSource());
        // Any context that is not a pull request provider is treated as no provider.
        return context instanceof AbstractPullRequestProvider ? (AbstractPullRequestProvider) context : null;
    }

    @Override
    public boolean isDisposed() {
        return tabHolder.isDisposed();
    }

    /**
     * Shows the state a refresh left in its cache: the error as title, whether comments or pages
     * were left unread, and a warning as description.
     */
    public void refreshWith(@Nullable String error, boolean notAllComments, boolean notAllPages, @Nullable String warning) {
        setStatus(error, notAllComments, notAllPages, warning);
    }

    public void selectRepository(@Nullable SourceSelection anchor) {
        selectAnchor(anchor);
    }

    @Override
    @Nullable
    protected ProviderOperation createOperation(@NotNull SourceSelection anchor, boolean noFallback, @Nullable Set repositories, @NotNull ItemProvider provider, @NotNull ServiceLocator ps) {
        // The provider must be an AbstractPullRequestProvider; any other ItemProvider throws
        // ClassCastException.
        return syncRepository(anchor, noFallback, repositories, (AbstractPullRequestProvider) provider, ps);
    }

}

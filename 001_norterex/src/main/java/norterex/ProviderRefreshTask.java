package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the head provider of {@link ModelManager#refreshProviders} on the work queue. Its result
 * is applied on the GUI thread if the model is still the one the provider worked on; otherwise the
 * providers are run again on the newer model, counting one more iteration.
 */
final class ProviderRefreshTask implements StoppableTask {
    @NotNull
    private final ModelManager manager;
    @NotNull
    private final List names;
    private final int iteration;
    @NotNull
    private final RefreshProvider provider;
    @NotNull
    private final RepositoryModel model;
    @NotNull
    private final Object operations;
    @NotNull
    private final List remaining;
    @NotNull
    private final List providers;
    @NotNull
    private final List current;

    ProviderRefreshTask(@NotNull ModelManager manager, @NotNull List names, int iteration, @NotNull RefreshProvider provider, @NotNull RepositoryModel model, @NotNull Object operations, @NotNull List remaining, @NotNull List providers, @NotNull List current) {
        this.manager = manager;
        this.names = names;
        this.iteration = iteration;
        this.provider = provider;
        this.model = model;
        this.operations = operations;
        this.remaining = remaining;
        this.providers = providers;
        this.current = current;
    }

    @Override
    public String getName() {
        return "Refresh " + this.names;
    }

    @Override
    public void run2(@NotNull Flag flag) {
        Pair result;
        try {
            result = this.provider.refreshState(this.model, this.operations, () -> this.manager.createModelRefresh(this.manager.progressMonitor), new FlagCancellationChecker(flag));
        }
        catch(Cancellation e) {
            ModelManager.log.info("refresh of " + this.provider.getName() + " cancelled");
            return;
        }
        catch(GitException e) {
            ModelManager.log.error(e.getMessage(), e);
            return;
        }

        this.manager.guiInvoker.dispatch(shellScope -> {
            DisplayManager.checkSwtThread();
            RepositoryModel latest;
            boolean stale;
            synchronized(this.manager.stateHolder) {
                GuardSpec guard = this.manager.stateHolder.getGuard();
                latest = guard.model;
                stale = latest!=this.model;
                // A null result leaves the model as it is.
                if(!stale && result!=null) {
                    latest = (RepositoryModel)result.first;
                    this.manager.stateHolder.update(GuardSpec.withModel(latest, guard), null, "refresh" + this.provider.getName());
                }
            }

            if(stale) {
                // The model was replaced while the provider worked, so its result is stale.
                ModelManager.log.info("Model has changed during refresh of " + this.names + ", retrying");
                this.manager.refreshProviders(latest, this.current, this.providers, this.iteration + 1);
                return;
            }

            if(result!=null) {
                // A full refresh brings a new graph, laid out as onRefreshDone lays out its own.
                if((Boolean)result.second) {
                    ModelManager.prepareGraph(latest);
                }
                this.manager.fireGraphChanged(latest, NodeSelection.EMPTY, (Boolean)result.second, true);
            }

            this.manager.refreshProviders(latest, this.remaining, this.providers, this.iteration);
        });
    }
}

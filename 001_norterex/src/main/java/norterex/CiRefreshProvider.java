/*
 * Plugs CI status into the provider refresh cycle. createOperations builds a StatusCollector from
 * the model's repository info and current CI status. refreshState casts the opaque operations back
 * to that collector and runs refreshWithOperations. That method returns a model with new CI
 * status, or null when nothing changed or inputs are missing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class CiRefreshProvider implements RefreshProvider {
    @NotNull
    private final OperationsFactory ciService;

    public CiRefreshProvider(@NotNull OperationsFactory ciService) {
        this.ciService = ciService;
    }

    @Override
    public String getName() {
        return "CI";
    }

    @Override
    @Nullable
    public StatusCollector createOperations(@NotNull RepositoryModel model) {
        RepositoryInfo repository = model.getRepoInfo();
        if (repository == null) {
            return null;
        }

        StatusSource source = this.ciService.createOperations(repository);
        // A null source from the service means this repository has no CI source, so the caller
        // skips this provider.
        return source == null ? null : new StatusCollector(source, model.getCiStatus());
    }

    @Nullable
    public Pair refreshWithOperations(RepositoryModel model, StatusCollector operations, ModelRefreshFactory settings, @NotNull Defaults defaults) throws GitException {
        RepoContext4 repoContext = NullableValue.map(model.getRepoInfo(), info -> (info).getRefDatabase());
        RefSnapshot workingState = model.getRemoteState();
        AncestorScope roots = model.getFilterConfig();
        // The ref database, remote state and filter config are all required; if any is absent,
        // null signals no update.
        if (repoContext == null || workingState == null || roots == null) {
            return null;
        }

        StatusSnapshot state = operations.collect(repoContext, model.getPullRequestTimeline().getEntries(), defaults);
        // A reference equal to the current snapshot counts as unchanged, so null tells the caller
        // no new model is needed.
        if (state == model.getCiStatus()) {
            return null;
        } else {
            return new Pair(RepositoryModel.withCiStatus(model, state), Boolean.FALSE);
        }
    }

    @Override
    @Nullable
    public Pair refreshState(RepositoryModel model, Object operations, ModelRefreshFactory settings, @NotNull Defaults defaults) throws GitException {
        return this.refreshWithOperations(model, (StatusCollector) operations, settings, defaults);
    }
}

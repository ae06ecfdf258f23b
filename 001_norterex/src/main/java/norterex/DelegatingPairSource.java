package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A thin wrapper that delegates the pair to {@link #repository}.
 */
class DelegatingPairSource implements SourceSelection {

    final RepositoryInfo repository;

    DelegatingPairSource(RepositoryInfo repository) {
        this.repository = repository;
    }

    @Override
    public @NotNull RemoteConfig getQuery() {
        return repository.getGitRepo();
    }

    @Override
    public @NotNull RepoPaths getSource() {
        // The repository itself is returned as the source, so the query and the source always come
        // from the same object.
        return repository;
    }
}

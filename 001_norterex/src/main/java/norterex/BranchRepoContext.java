/*
 * Bundles the executor, client factory and notification handler that branch views share. The
 * constructor accepts nulls, and only getRepo checks its value, throwing IllegalStateException
 * when the stored executor is null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class BranchRepoContext {
    private final EdtExecutor repo;
    private final PrioritizedClientEnvironmentFactory clientFactory;
    private final NotificationHandler lockStore;

    public BranchRepoContext(PrioritizedClientEnvironmentFactory source, EdtExecutor repo, NotificationHandler lockStore) {
        this.repo = repo;
        this.clientFactory = source;
        this.lockStore = lockStore;
    }

    @NotNull
    public EdtExecutor getRepo() {
        EdtExecutor repo = this.repo;
        if (repo == null) {
            throwNotNull(0);
        }

        return repo;
    }

    public PrioritizedClientEnvironmentFactory getClientFactory() {
        return this.clientFactory;
    }

    public NotificationHandler getLockStore() {
        return this.lockStore;
    }

    /**
     * Always throws IllegalStateException; the index is not used.
     */
    private static void throwNotNull(int i) {
        String s = String.format("@NotNull method must not return null");
        throw new IllegalStateException(s);
    }
}

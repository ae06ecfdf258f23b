/*
 * Adapts a Repository4 to the RefLookup interface, so ref ids and the current branch are read from
 * that one store.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepoResolver implements RefLookup {
    final Repository4 repo;

    RepoResolver(Repository4 repo) {
        this.repo = repo;
    }

    @Override
    public Sha1Digest findObjectId(@NotNull CommitRef3 ref) {
        return this.repo.findId(ref);
    }

    @Override
    @Nullable
    public CommitRef3 getHead() {
        // Passes false, so the head is read without resetting the store's branch cache.
        return this.repo.getBranch(false);
    }
}

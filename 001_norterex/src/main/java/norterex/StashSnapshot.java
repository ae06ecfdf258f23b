/*
 * Bundles a StashIndex, a set of commit ids and a RepositoryState into one value. create takes the
 * id set from the repository's shallow commits and stores it with the other two. Null arguments to
 * create or the constructor fail with IllegalArgumentException, while a null state reached through
 * the getter fails with IllegalStateException.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class StashSnapshot {
    private final StashIndex stashes;
    /**
     * Filled from repo.getShallowCommits() by collectStashIds and only read out through an
     * unmodifiable view.
     */
    private final Set<Sha1Digest> stashIds;
    @NotNull
    private final RepositoryState repository;

    public static StashSnapshot create(@NotNull StashIndex stashes, @NotNull RepositoryState repositoryState, @NotNull GitRepository repo) {
        if (stashes == null) {
            StashSnapshot.$$$reportNull$$$0(0);
        }
        if (repositoryState == null) {
            StashSnapshot.$$$reportNull$$$0(1);
        }
        if (repo == null) {
            StashSnapshot.$$$reportNull$$$0(2);
        }
        Set<Sha1Digest> set = StashSnapshot.collectStashIds(repo);
        return new StashSnapshot(stashes, set, repositoryState);
    }

    /**
     * Only the state is checked here. Stashes is checked in create, and stashIds is not checked at
     * all, so these checks hold only when the constructor is reached through create.
     */
    private StashSnapshot(StashIndex stashes, Set<Sha1Digest> stashIds, @NotNull RepositoryState repository) {
        if (repository == null) {
            StashSnapshot.$$$reportNull$$$0(3);
        }
        this.stashes = stashes;
        this.stashIds = stashIds;
        this.repository = repository;
    }

    public StashIndex getStashes() {
        return this.stashes;
    }

    public Set<Sha1Digest> getStashIds() {
        // Callers cannot modify the set through this view, but later changes to the underlying set
        // still show through it.
        return Collections.unmodifiableSet(this.stashIds);
    }

    @NotNull
    public RepositoryState getRepository() {
        RepositoryState repositoryState = this.repository;
        if (repositoryState == null) {
            StashSnapshot.$$$reportNull$$$0(4);
        }
        return repositoryState;
    }

    /**
     * This is the only source of the id set; create calls it once for each snapshot.
     */
    private static Set<Sha1Digest> collectStashIds(@NotNull GitRepository repo) {
        if (repo == null) {
            StashSnapshot.$$$reportNull$$$0(5);
        }
        return repo.getShallowCommits();
    }

    private static void $$$reportNull$$$0(int n) {
        String string;
        switch (n) {
            case 4: {
                string = "@NotNull method must not return null";
                break;
            }
            default: {
                string = "Argument %s for @NotNull parameter must not be null";
                break;
            }
        }
        int length;
        switch (n) {
            case 4: {
                length = 0;
                break;
            }
            default: {
                length = 1;
                break;
            }
        }
        Object[] arrobject = new Object[length];
        switch (n) {
            case 1: {
                arrobject[0] = "1";
                break;
            }
            case 2: 
            case 3: {
                arrobject[0] = "2";
                break;
            }
            case 4: {
                break;
            }
            default: {
                arrobject[0] = "0";
                break;
            }
        }
        String string2 = String.format(string, arrobject);
        RuntimeException exception;
        switch (n) {
            case 4: {
                exception = new IllegalStateException(string2);
                break;
            }
            default: {
                exception = new IllegalArgumentException(string2);
            }
        }
        throw exception;
    }
}

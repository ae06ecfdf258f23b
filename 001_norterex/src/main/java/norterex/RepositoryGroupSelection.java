/*
 * Snapshot of selected repositories and groups, copied into new HashSets so that later changes to
 * the caller's sets do not reach it.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

public final class RepositoryGroupSelection {

    public RepositoryGroupSelection(Set repositories, Set groups) {
        this.repositories = new HashSet(repositories);
        this.groups = new HashSet(groups);
    }

    public final Set repositories;
    public final Set groups;

}

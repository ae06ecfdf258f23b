/*
 * Result of one detection run: two global flags plus the set of changed entries, which getPaths
 * widens with a root entry when the caller cares about a global change that occurred.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ChangeResult {
    private final boolean indexChanged;
    private final boolean commitsChanged;
    private final Set changedPaths;

    public ChangeResult(final boolean indexChanged, final boolean commitsChanged, final Set changedPaths) {
        this.indexChanged = indexChanged;
        this.commitsChanged = commitsChanged;
        this.changedPaths = changedPaths;
    }

    public boolean isIndexChanged() {
        return indexChanged;
    }

    public boolean isCommitsChanged() {
        return commitsChanged;
    }

    @NotNull
    public Set getPaths(final boolean onIndex, final boolean onRevisions) {
        if ((onIndex && indexChanged) || (onRevisions && commitsChanged)) {
            @SuppressWarnings("unchecked") final Set changeRecords = CollectionUtils.union(changedPaths,
                    Collections.singleton(new SubmoduleRef(FsPath.ROOT, ChangeType.MODIFIED)));
            return changeRecords;
        } else {
            @SuppressWarnings("unchecked") final Set values = Collections.unmodifiableSet(changedPaths);
            return values;
        }
    }
}

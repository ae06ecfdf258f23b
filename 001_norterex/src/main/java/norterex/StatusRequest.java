/*
 * Immutable options for a status query: which working-tree status type to report, whether to
 * recurse, whether to include ignored and untracked files, whether to follow symlinks, and an
 * optional conflict content state. Everything is fixed at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StatusRequest {
    private final boolean recursive;
    private final boolean includeIgnored;
    private final boolean includeUntracked;
    private final boolean followSymlinks;
    private final WorkTreeFileStatus type;
    @Nullable
    private final ContentComparison conflictContentState;

    public StatusRequest(@NotNull WorkTreeFileStatus type, boolean recursive, boolean includeIgnored, boolean includeUntracked, boolean followSymlinks,
                         @Nullable ContentComparison conflictContentState) {
        this.type = type;
        this.recursive = recursive;
        this.includeIgnored = includeIgnored;
        this.includeUntracked = includeUntracked;
        this.followSymlinks = followSymlinks;
        this.conflictContentState = conflictContentState;
    }

    @Override
    public String toString() {
        // Only the type appears in the string form; the boolean flags are left out.
        return "type=" + type;
    }

    public WorkTreeFileStatus getType() {
        return type;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public boolean isIncludeIgnored() {
        return includeIgnored;
    }

    public boolean isIncludeUntracked() {
        return includeUntracked;
    }

    @Nullable
    public ContentComparison getConflictContentState() {
        return conflictContentState;
    }
}

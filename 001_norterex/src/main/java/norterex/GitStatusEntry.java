/*
 * Immutable status record for one path, pairing its index state with its working-tree state and an
 * optional conflict content comparison. origPath may differ from path, and toString shows it in
 * parentheses only in that case. Only the path and working-tree status are declared non-null.
 * equals is not overridden, so two entries compare by identity.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class GitStatusEntry {
    private final FsPath origPath;
    private final FsPath path;
    private final IndexNode indexStatus;
    private final WorkingTreeStatus workingTreeStatus;
    @Nullable
    private final ContentComparison conflictContentState;

    public GitStatusEntry(@NotNull FsPath origPath, @NotNull FsPath path, @Nullable IndexNode indexStatus,
                          @NotNull WorkingTreeStatus workingTreeStatus, @Nullable ContentComparison conflictContentState) {
        this.origPath = origPath;
        this.path = path;
        this.indexStatus = indexStatus;
        this.workingTreeStatus = workingTreeStatus;
        this.conflictContentState = conflictContentState;
    }

    @Override
    public String toString() {
        return path + (!(Objects.equals(origPath, path)) ? "(" + origPath + ")" : "") +
                " indexStatus = [" + indexStatus + "]" +
                " workingTreeStatusType=[" + workingTreeStatus + "]" +
                " conflictContentState=" + conflictContentState;
    }

    @NotNull
    public FsPath getOrigPath() {
        return this.origPath;
    }

    @NotNull
    public FsPath getPath() {
        return this.path;
    }

    @Nullable
    public IndexNode getIndexStatus() {
        return this.indexStatus;
    }

    @NotNull
    public WorkingTreeStatus getWorkingTreeStatus() {
        return this.workingTreeStatus;
    }

    @Nullable
    public ContentComparison getConflictContentState() {
        return conflictContentState;
    }
}

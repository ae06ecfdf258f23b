/*
 * Immutable record of one path's status: its old and current path, a copy flag, the change kind,
 * an optional index status, the working tree status, the conflict status, the size and the
 * modification time. The constructor rejects null for every reference argument except indexStatus.
 * Each getter of a non-null field checks again, and both sides report through throwNullArgument
 * with their own codes.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DetailedStatus {

    private final FsPath oldPath;
    private final FsPath path;
    private final boolean copied;
    @NotNull
    private final PathChangeKind changeKind;
    private final IndexNode indexStatus;
    private final StatusRequest workingTreeStatus;
    private final LockOutcome conflictStatus;
    private final long fileSize;
    private final long modifiedTime;

    public DetailedStatus(@NotNull FsPath oldPath,
                          @NotNull FsPath path,
                          boolean copied,
                          @NotNull PathChangeKind changeKind,
                          @Nullable IndexNode indexStatus,
                          @NotNull StatusRequest workingTreeStatus,
                          @NotNull LockOutcome conflictStatus,
                          long fileSize,
                          long modifiedTime) {
        // Codes 0 to 4 become zero-based parameter positions in the message: 0 for oldPath, 1 for
        // path, 3 for changeKind, 5 for workingTreeStatus and 6 for conflictStatus.
        if (oldPath == null) { throwNullArgument(0); }
        if (path == null) { throwNullArgument(1); }
        if (changeKind == null) { throwNullArgument(2); }
        if (workingTreeStatus == null) { throwNullArgument(3); }
        if (conflictStatus == null) { throwNullArgument(4); }
        this.oldPath = oldPath;
        this.path = path;
        this.copied = copied;
        this.changeKind = changeKind;
        this.indexStatus = indexStatus;
        this.workingTreeStatus = workingTreeStatus;
        this.conflictStatus = conflictStatus;
        this.fileSize = fileSize;
        this.modifiedTime = modifiedTime;
    }

    @Override
    public String toString() {
        // The old path is shown in parentheses only when it differs from the current path. The
        // change kind label is appended with no separator unless the kind is none. For path b, old
        // path a and kind changed, the text starts "b(a) indexStatus = [" and ends "]changed".
        return path
               + (!Objects.equals(oldPath, path) ? "(" + oldPath + ")" : "")
               + " indexStatus = ["
               + indexStatus
               + "] "
               + "workingTreeStatus=["
               + workingTreeStatus
               + "]"
               + (changeKind != PathChangeKind.none ? changeKind.getLabel() : "");
    }

    @NotNull
    public FsPath getOldPath() {
        FsPath result = oldPath;
        if (result == null) { throwNullArgument(5); }
        return result;
    }

    @NotNull
    public FsPath getPath() {
        FsPath result = path;
        if (result == null) { throwNullArgument(6); }
        return result;
    }

    public boolean isCopied() {
        return copied;
    }

    @NotNull
    public PathChangeKind getChangeKind() {
        PathChangeKind result = changeKind;
        if (result == null) { throwNullArgument(7); }
        return result;
    }

    /**
     * May be null, as the constructor allows; every other reference getter throws instead of
     * returning null.
     */
    @Nullable
    public IndexNode getIndexStatus() {
        return indexStatus;
    }

    @NotNull
    public StatusRequest getWorkingTreeStatus() {
        StatusRequest result = workingTreeStatus;
        if (result == null) { throwNullArgument(8); }
        return result;
    }

    @NotNull
    public LockOutcome getConflictStatus() {
        LockOutcome result = conflictStatus;
        if (result == null) { throwNullArgument(9); }
        return result;
    }

    public long getFileSize() {
        return fileSize;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    private static void throwNullArgument(final int n) {
        String message = String.format(
            (n == 5 || n == 6 || n == 7 || n == 8 || n == 9 ? "@NotNull method must not return null" : "Argument %s for @NotNull parameter must not be null"),
            n == 5 || n == 6 || n == 7 || n == 8 || n == 9 ? new Object[0] : new Object[]{(n == 1 ? "1" : n == 2 ? "3" : n == 3 ? "5" : n == 4 ? "6" : "0")});
        throw n == 5 || n == 6 || n == 7 || n == 8 || n == 9 ? new IllegalStateException(message) : new IllegalArgumentException(message);
    }

}

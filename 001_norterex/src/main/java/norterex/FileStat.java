/*
 * Snapshot of file metadata: kind, modification and change times, size, executable flag and a
 * nullable link target. The fields are package-private, so same-package code fills them directly
 * and the getters only read.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public class FileStat {
    FileKind kind;
    long modifiedTime;
    long changedTime;
    @Nullable
    String linkTarget;
    boolean executable;
    long size;

    public FileKind getKind() {
        return kind;
    }

    public boolean isExecutable() {
        return executable;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public long getChangedTime() {
        return changedTime;
    }

    public long getSize() {
        return size;
    }

    @Nullable
    public String getLinkTarget() {
        return linkTarget;
    }
}

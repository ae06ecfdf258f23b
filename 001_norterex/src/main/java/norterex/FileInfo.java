/*
 * Holds a reflog file's size and modification time, used to tell whether the file changed, plus
 * the ids read from it.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class FileInfo {
    private final long size;
    private final long modifiedTime;
    /**
     * Null until read; a replacement FileInfo starts with null, so a changed file is read again.
     */
    Set reachableIds;

    public static boolean isSameStamp(@NotNull FileInfo first, @NotNull FileInfo second) {
        return first.size == second.size && first.modifiedTime == second.modifiedTime;
    }

    public FileInfo(long size, long modifiedTime) {
        this.size = size;
        this.modifiedTime = modifiedTime;
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One file change for rename detection: the old and the new path, id and mode, and for a detected
 * rename or copy the similarity score. The side a change lacks has the path /dev/null, no id and
 * the MISSING mode.
 */
public class FileEntry4 {
    static final String DEV_NULL = "/dev/null";

    DiffEntryChangeType changeType;
    String oldPath;
    String newPath;
    @Nullable
    Sha1Digest oldId;
    @Nullable
    Sha1Digest newId;
    GitFileMode oldMode;
    GitFileMode newMode;
    int score;

    /**
     * A regular file that was added at path with content id.
     */
    @NotNull
    public static FileEntry4 added(@NotNull String path, @NotNull Sha1Digest id) {
        FileEntry4 e = new FileEntry4();
        e.changeType = DiffEntryChangeType.ADD;
        e.oldPath = DEV_NULL;
        e.oldMode = GitFileMode.MISSING;
        e.newPath = path;
        e.newId = id;
        e.newMode = GitFileMode.REGULAR_FILE;
        return e;
    }

    /**
     * A regular file that was deleted at path; id is its former content.
     */
    @NotNull
    public static FileEntry4 deleted(@NotNull String path, @NotNull Sha1Digest id) {
        FileEntry4 e = new FileEntry4();
        e.changeType = DiffEntryChangeType.DELETE;
        e.oldPath = path;
        e.oldId = id;
        e.oldMode = GitFileMode.REGULAR_FILE;
        e.newPath = DEV_NULL;
        e.newMode = GitFileMode.MISSING;
        return e;
    }

    /**
     * Pairs the old side of src with the new side of dst.
     */
    @NotNull
    public static FileEntry4 create(@NotNull DiffEntryChangeType changeType, @NotNull FileEntry4 src, @NotNull FileEntry4 dst, int score) {
        FileEntry4 e = new FileEntry4();
        e.changeType = changeType;
        e.oldPath = src.oldPath;
        e.oldId = src.oldId;
        e.oldMode = src.oldMode;
        e.newPath = dst.newPath;
        e.newId = dst.newId;
        e.newMode = dst.newMode;
        e.score = score;
        return e;
    }

    private FileEntry4() {
    }

    public DiffEntryChangeType getChangeType() {
        return changeType;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getNewPath() {
        return newPath;
    }

    @Nullable
    public Sha1Digest getOldId() {
        return oldId;
    }

    @Nullable
    public Sha1Digest getNewId() {
        return newId;
    }

    public GitFileMode getOldMode() {
        return oldMode;
    }

    public GitFileMode getNewMode() {
        return newMode;
    }

    /**
     * Similarity of a rename or copy, 0 to 100; 0 for other changes.
     */
    public int getScore() {
        return score;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("FileEntry4[").append(changeType).append(' ');
        switch (changeType) {
            case ADD -> sb.append(newPath);
            case DELETE, MODIFY -> sb.append(oldPath);
            case RENAME, COPY -> sb.append(oldPath).append("->").append(newPath);
        }
        return sb.append(']').toString();
    }
}

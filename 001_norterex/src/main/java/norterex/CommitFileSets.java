package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The files offered to the commit message editor's completion: the working-tree (unstaged) and
 * index (staged) files of the current changes, and the path of the selected entry, if any.
 */
final class CommitFileSets {
    /**
     * Both sets are empty and there is no identity.
     */
    static final CommitFileSets EMPTY = new CommitFileSets(Set.of(), Set.of(), null);

    @NotNull private final Set localFiles;
    @NotNull private final Set stagedFiles;
    @Nullable private final FsPath identity;

    CommitFileSets(@NotNull Set localFiles, @NotNull Set stagedFiles, @Nullable FsPath identity) {
        // The sets are stored as given, not copied.
        this.localFiles = localFiles;
        this.stagedFiles = stagedFiles;
        this.identity = identity;
    }

    @NotNull
    public Set getLocalFiles() {
        return localFiles;
    }

    @NotNull
    public Set getStagedFiles() {
        return stagedFiles;
    }

    @Nullable
    public FsPath getIdentity() {
        return identity;
    }
}

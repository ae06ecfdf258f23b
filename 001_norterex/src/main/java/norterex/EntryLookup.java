package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells what kind of entry a path is in the tree of a commit.
 */
final class EntryLookup {
    @NotNull
    private final GitRepository repository;

    EntryLookup(@NotNull GitRepository repository) {
        this.repository = repository;
    }

    /**
     * Null when the commit has no entry at the path or the entry's mode is of no known kind. The
     * root is always a directory.
     */
    @Nullable
    public EntryKind lookupKind(@NotNull FsPath path, @NotNull TreeRef commit) throws GitException {
        if (path.isRoot()) {
            return EntryKind.DIRECTORY;
        }
        Sha1Digest treeId = Assertions.requireNotNull(repository.resolveTreeRef(commit));
        TreeEntryRef entry = repository.lookupTreeEntry(path, false, treeId, true);
        if (entry == null || entry.getKey() == null) {
            return null;
        }
        GitFileMode mode = entry.getMode();
        if (mode == GitFileMode.REGULAR_FILE || mode == GitFileMode.EXECUTABLE_FILE || mode == GitFileMode.SYMLINK) {
            return EntryKind.FILE;
        } else if (mode == GitFileMode.GITLINK) {
            return EntryKind.SUBMODULE;
        } else if (mode == GitFileMode.TREE) {
            return EntryKind.DIRECTORY;
        }
        return null;
    }
}

package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Turns status scan results into tree entries for the model being built. Paths that are ignored
 * are also recorded as dirty.
 */
class ScanResultCollector implements StatusVisitor {
    final Set changedPaths;
    final MutableRevisionInfo fileState;
    final DirTree tree;
    final Set dirtyPaths;
    final Flag progress;

    ScanResultCollector(LogModelRefresher owner, Set changedPaths, MutableRevisionInfo fileState, DirTree tree,
                        Set dirtyPaths, Flag progress) {
        this.changedPaths = changedPaths;
        this.fileState = fileState;
        this.tree = tree;
        this.dirtyPaths = dirtyPaths;
        this.progress = progress;
    }

    @Override
    public void visitStatus(@NotNull DetailedStatus status) {
        FsPath path = status.getPath();
        // changedPaths is null during a full scan, when every path counts as changed.
        if (changedPaths != null) {
            changedPaths.add(path);
        }

        StatusRequest s_wt = status.getWorkTreeState();
        IndexNode s_head = status.getIndexState();
        FsPath origPath = status.getOrigPath();

        LockOutcome locked = status.getLockState();
        CommitEntry3 entry =
            CommitEntry3.create(path, origPath,
                    fileState, EntryKind.FILE,
                    s_wt, s_head, null, locked, null,
                    status.isTracked(),
                    status.getFileSize(),
                    status.getTimestamp(),
                    status.getChangeKind());
        tree.addCommitEntry(entry);
    }

    @Override
    public void visitIgnored(@NotNull PathStatus ignored, @NotNull ChangeType type) {
        FsPath path = ignored.getPath();
        if (changedPaths != null) {
            changedPaths.add(path);
        }

        StatusEntry entry = StatusEntry.create(path, path, fileState, ignored);
        tree.addEntry(entry);
        // Only truly ignored paths are marked dirty so that their cached ranges are rescanned
        // recursively.
        if (ignored.getStatus() == FileStatus.IGNORED) {
            dirtyPaths.add(path);
        }
    }

    @Override
    public void visitMetaEntry(@NotNull GitStatusEntry meta) {
        FsPath path = meta.getPath();
        if (changedPaths != null) {
            changedPaths.add(path);
        }

        IndexNode oldState = meta.getIndexState();
        FsPath origPath = meta.getOrigPath();

        // Submodule entries have no work tree state, size or timestamp and are always tracked.
        CommitEntry3 entry =
            CommitEntry3.create(path, origPath, fileState,
                                EntryKind.SUBMODULE, null, oldState, meta,
                                LockOutcome.NONE, null, true, 0L, 0L, ChangeKind3.none);
        tree.addCommitEntry(entry);
    }

    @Override
    public boolean isCancelled() {
        return progress.isRaised();
    }
}

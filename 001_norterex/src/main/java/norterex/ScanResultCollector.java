/*
 * Turns status scan callbacks into entries of the directory tree that the log model is built from.
 * File and submodule statuses become revision file entries added to the tree, while path-level
 * statuses become pending sub-root entries. Each visited path is also recorded in changedPaths
 * when that set exists. Paths reported as ignored are collected in dirtyPaths for the caller.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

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
    public void onEntryStatus(@NotNull DetailedStatus status) {
        FsPath path = status.getPath();
        // changedPaths is null on a full scan, where the refresher keeps no per-path change set.
        if (changedPaths != null) {
            changedPaths.add(path);
        }

        StatusRequest s_wt = status.getWorkingTreeStatus();
        IndexNode s_head = status.getIndexStatus();
        FsPath origPath = status.getOldPath();

        LockOutcome locked = status.getConflictStatus();
        RevisionFileEntry entry =
            RevisionFileEntry.create(path, origPath,
                    fileState, EntryKind.FILE,
                    s_wt, s_head, null, locked, null,
                    status.isCopied(),
                    status.getFileSize(),
                    status.getModifiedTime(),
                    status.getChangeKind());
        tree.addFile(entry);
    }

    @Override
    public void onFileChange(@NotNull PathStatus ignored, @NotNull ChangeType type) {
        FsPath path = ignored.getPath();
        if (changedPaths != null) {
            changedPaths.add(path);
        }

        StatusEntry entry = StatusEntry.create(path, path, fileState, ignored);
        tree.setPendingSubRoot(entry);
        if (ignored.getType() == FileStatus.IGNORED) {
            // The refresher later records these paths in its scan cache with INFINITY depth
            // through markDirty.
            dirtyPaths.add(path);
        }
    }

    @Override
    public void onContentState(@NotNull GitStatusEntry meta) {
        FsPath path = meta.getPath();
        if (changedPaths != null) {
            changedPaths.add(path);
        }

        IndexNode oldState = meta.getIndexStatus();
        FsPath origPath = meta.getOrigPath();

        // Submodule entries have no working-tree status, a size and time of zero, no change kind,
        // and the copied flag set to true.
        RevisionFileEntry entry =
            RevisionFileEntry.create(path, origPath, fileState,
                                EntryKind.SUBMODULE, null, oldState, meta,
                                LockOutcome.NONE, null, true, 0L, 0L, PathChangeKind.none);
        tree.addFile(entry);
    }

    @Override
    public boolean isCancelled() {
        return progress.isRaised();
    }
}

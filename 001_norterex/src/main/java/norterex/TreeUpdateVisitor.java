/*
 * StatusVisitor that turns status-scan callbacks into DirTree entries. File statuses become
 * ReferenceEntry files, directory statuses become pending sub-root DefaultVcsNodes, and content
 * states become submodule files. Submodule entries and ignored directories are kept for
 * TreeScanner to read after the scan. treeChanged is set when a node switches between submodule,
 * nested root and directory, and the stale child is then removed. Cancellation is honoured only
 * when cancellable was set.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class TreeUpdateVisitor implements StatusVisitor {

    private static final Logger2 log = Log.getLogger("norterex.model.update");

    private final Cancellable monitor;
    private final boolean cancellable;
    private final TreeNode4 nodeIndex;
    private final DirTree tree;
    private final TreeChangeListener listener;
    private final NestingLevel depth;
    private final List files;
    /**
     * Paths already checked by resolveNode, so each ancestor chain is walked at most once per
     * scan.
     */
    private final Set seen;
    private final List directories;
    private boolean treeChanged;

    public TreeUpdateVisitor(Cancellable monitor, boolean cancellable, TreeNode4 nodeIndex, TreeChangeListener listener, DirTree tree, @NotNull NestingLevel depth) {
        this.files = new ArrayList();
        this.directories = new ArrayList();
        this.seen = new HashSet();
        this.monitor = monitor;
        this.cancellable = cancellable;
        this.nodeIndex = nodeIndex;
        this.tree = tree;
        this.listener = listener;
        this.depth = depth;
    }

    @Override
    public void onEntryStatus(@NotNull DetailedStatus file) {
        if (log.isTraceEnabled()) {
            log.trace("  File: " + file);
        }

        this.createNode(file, null);
    }

    @Override
    public void onFileChange(@NotNull PathStatus directory, @NotNull ChangeType changeType) {
        if (log.isTraceEnabled()) {
            log.trace("  Directory: " + directory);
        }

        // The listener fires for every directory, before its node is built.
        this.listener.fireTreeChanged();
        this.addDirectory(directory);
    }

    @Override
    public void onContentState(@NotNull GitStatusEntry change) {
        this.addSubmodule(change);
    }

    @Override
    public boolean isCancelled() {
        return this.cancellable && this.monitor.isCancelled();
    }

    public boolean isChanged() {
        return this.treeChanged;
    }

    public List getFiles() {
        return this.files;
    }

    public List getDirectories() {
        return this.directories;
    }

    /**
     * oldPath must be non-null. The full path is the index's object id with the relative path
     * appended. onEntryStatus ignores the returned entry.
     */
    private ReferenceEntry createNode(@NotNull DetailedStatus file, @Nullable Target target) {
        FsPath oldPath = file.getOldPath();
        Assertions.requireNotNull(oldPath);
        FsPath path = file.getPath();
        FsPath fullPath = this.nodeIndex.getObjectId().append(path);
        FsPath checkedPath = requirePath(fullPath);
        ReferenceEntry entry = new ReferenceEntry(fullPath, path, oldPath, checkedPath, this.nodeIndex, file.getIndexStatus(), file.getWorkingTreeStatus(), null, file.getConflictStatus(), target, file.isCopied(), file.getChangeKind(), file.getFileSize(), file.getModifiedTime(), this.depth);
        this.tree.addFile(entry);
        return entry;
    }

    private void addDirectory(PathStatus directory) {
        FsPath path = directory.getPath();
        FsPath originalPath = path;
        FsPath fullPath = this.nodeIndex.getObjectId().append(path);
        FsPath checkedPath = requirePath(fullPath);
        FileStatus type = directory.getType();
        // resolveNode may remove a stale submodule node and return null, in which case
        // reachability starts at NONE.
        RootVcsNode existing = this.resolveNode(fullPath);
        Reachability directReach = existing != null ? existing.getGitDir() : Reachability.NONE;
        Reachability indirectReach = existing != null ? existing.getWorkTreeDir() : Reachability.NONE;
        DefaultVcsNode node = new DefaultVcsNode(fullPath, path, originalPath, checkedPath, this.nodeIndex, type, directReach, indirectReach, false, this.depth);
        this.tree.setPendingSubRoot(node);
        // Only ignored directories are kept for TreeScanner.addDirectories.
        if (node.getKey2() == FileStatus.IGNORED) {
            this.directories.add(node);
        }

    }

    private void addSubmodule(@NotNull GitStatusEntry change) {
        FsPath relativePath = change.getPath();
        FsPath dirPath = this.nodeIndex.getObjectId().append(relativePath);
        FsPath fileRelativePath = change.getPath();
        FsPath filePath = this.nodeIndex.getObjectId().append(fileRelativePath);
        IndexNode indexStatus = change.getIndexStatus();
        FsPath checkedPath = requirePath(filePath);
        ReferenceEntry entry = new ReferenceEntry(filePath, relativePath, fileRelativePath, checkedPath, this.nodeIndex, indexStatus, null, change, LockOutcome.NONE, null, true, PathChangeKind.none, 0L, 0L, this.depth);
        // An entry that replaces a former nested-root file marks the tree changed but is still
        // added below.
        if (change.getWorkingTreeStatus() != WorkingTreeStatus.NESTED_ROOT) {
            ReadOnlyVcsNode previous = (ReadOnlyVcsNode) this.tree.getFile(entry.getOriginalPath(), false);
            if (previous != null && previous.getStatus() == WorkingTreeStatus.NESTED_ROOT) {
                log.warn("File " + previous.getPath2() + " turned from nested root into submodule.");
                this.treeChanged = true;
            }
        }

        this.tree.addFile(entry);
        this.files.add(entry);
        DefaultVcsNode subRoot = (DefaultVcsNode) this.tree.getSubRoot(dirPath, false);
        // An existing sub-root at the submodule path is removed if it is not a repository root or
        // if it belongs to this index.
        if (subRoot != null && (!subRoot.getOriginalRepoPath().isRoot() || subRoot.getPart() == this.nodeIndex)) {
            log.warn("Directory " + subRoot.getPath2() + " turned into submodule (or nested root).");
            this.flagAsChanged(dirPath);
        }

    }

    @Nullable
    private RootVcsNode resolveNode(FsPath path) {
        RootVcsNode existing = (RootVcsNode) this.tree.getSubRoot(path, false);
        if (!this.seen.add(path)) {
            return existing;
        } else if (path.equals(this.nodeIndex.getObjectId())) {
            return existing;
        } else {
            FsPath parent = path.getParent();
            if (parent == null) {
                return existing;
            } else if (!this.seen.contains(parent) && this.resolveNode(parent) == null) {
                return null;
            } else if (existing != null && existing.getPart() != this.nodeIndex) {
                log.warn("Submodule " + existing.getPath2() + " turned into normal directory.");
                this.flagAsChanged(path);
                return null;
            } else {
                return existing;
            }
        }
    }

    private void flagAsChanged(FsPath path) {
        this.treeChanged = true;
        // The child must exist and be removed, or the assertion fails.
        Assertions.assertTrue(this.tree.removeChild(path));
    }

    @NotNull
    private static FsPath requirePath(FsPath path) {
        LogHelper.reset();
        return path;
    }

}

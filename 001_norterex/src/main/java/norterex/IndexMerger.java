/*
 * Merges two sorted streams, the index snapshot's entries and the cached tree's entries, into one
 * sorted list of TreeDiffEntry pairs, reusing the previous result's entries where possible. Each
 * step peeks both stream heads, compares them with Options.ENTRY_ORDER and emits a pair for the
 * smaller head, or for both when they are equal. Old entries passed over go to a removal set and
 * new entries to an add set, and both sets then update the previous directory lookup through
 * IndexTreeUpdater. The two ObjectHolder fields hold the last item seen on each stream for the
 * optional order checks.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class IndexMerger {
    private final boolean ignoreCase;
    private final boolean fullScan;
    private final ObjectHolder oldEntries = new ObjectHolder();
    private final ObjectHolder newEntries = new ObjectHolder();
    private final PathDecoderImpl hasher = new
            PathDecoderImpl(true);
    private final Context stats;

    public IndexMerger(boolean ignoreCase, boolean fullScan) {
        this.ignoreCase = ignoreCase;
        this.fullScan = fullScan;
        this.stats = new Context();
    }

    Options merge( @NotNull IndexSnapshot index
            , @NotNull CachedTree tree
            , @NotNull Options old
    ) {
        TreeDiffEntry[] oldEntries;
        PathLookup oldDirNodes;
        // Example: the previous Options was built case-sensitive and ignoreCase is now true, so
        // the merge starts empty and every entry is created anew.
        if (old.normalizer.caseInsensitive != this.ignoreCase || old.fullScan != fullScan) {
            // If the ignorecase flag or the scan mode changes, the node IDs of every node have to be recomputed.
            // The nodes are cleared and the algorithm rebuilds them
            oldEntries = new TreeDiffEntry[0];
            oldDirNodes = PathLookup.EMPTY;
        } else {
            oldEntries = old.entries;
            oldDirNodes = old.lookup;
        }
        int oldIt = 0;
        EntryIterator child_iter = index.getIndexData();
        EntryIterator oldChild_iter = tree.getTreeState();
        List entries = new ArrayList(index.getEntryCount());
        Set<TreeDiffEntry> oldConverted = new HashSet<>();
        Set<TreeDiffEntry> newConverted = new HashSet<>();
        IndexEntryNode previousDirCache = null;
        while (child_iter.hasNext() || oldChild_iter.hasNext()) {
            // Cursor into the previous result; it marks the next old entry not yet reused or
            // dropped.
            TreeDiffEntry oldChild = oldIt < oldEntries.length ? oldEntries[oldIt] : null;
            IndexEntryNode child = (IndexEntryNode) checkSorted(child_iter.hasNext() ? (IndexEntryNode) child_iter.peek() : null, this.oldEntries);
            CachedEntry oldWorkDir = (CachedEntry) checkSorted(oldChild_iter.hasNext() ? (CachedEntry) oldChild_iter.peek() : null, newEntries);
            // In full-scan mode a tree entry lying under the last real index entry may stand in
            // for the index head; otherwise this is just the peeked index entry.
            IndexEntryNode childOrInferredNew = pickEntry(child, oldWorkDir, previousDirCache);
            // Outside full-scan mode, tree entries below a valid index entry's path are consumed
            // here, so they are never compared.
            oldWorkDir = skipEntries(child, oldWorkDir, oldChild_iter);
            IndexEntryNode oldChildDirCache = oldChild != null ? oldChild.getDirCacheEntry() : null;
            CachedEntry oldChildWorkDir = oldChild != null ? oldChild.getTreeNode() : null;

            // Only real index entries become the parent for later pickEntry calls.
            if (child == childOrInferredNew)
                previousDirCache = child;
            // Reuse the old entry when both of its sides are the same nodes as now
            boolean unchanged = oldChildDirCache != null
                    && oldChildWorkDir != null
                    && oldChildDirCache == childOrInferredNew
                    && oldChildWorkDir == oldWorkDir;

            // All three cursors advance together, and the kept entry enters neither set, so the
            // tree lookup is not touched for it.
            if (unchanged) {
                entries.add(oldChild);
                child_iter.advance();
                oldChild_iter.advance();
                oldIt++;
                continue;
            }

            int comparison;

            // A missing head counts as sorting after the present one; both heads missing raises
            // BugException.
            if (childOrInferredNew != null && oldWorkDir != null) {
                comparison = Options.ENTRY_ORDER.compare(childOrInferredNew, oldWorkDir);
            } else if (childOrInferredNew != null) {
                comparison = -1;
            } else if (oldWorkDir != null) {
                comparison = 1;
            } else {
                throw new BugException();
            }

            TreeDiffEntry entry;
            IndexItem entryKey;

            if (comparison == 0) {
                FsPath childDirId = childOrInferredNew.getPath();
                entry = new TreeDiffEntry(childDirId, nodeId(childOrInferredNew), childOrInferredNew, oldWorkDir);
                entryKey = childOrInferredNew;
                // A synthesized index entry was never taken from the index stream, so only the
                // tree stream advances for it.
                if (child == childOrInferredNew)
                    child_iter.advance();
                oldChild_iter.advance();
                stats.createdEntries++;
            } else if (comparison < 0) {
                // An index-only entry that the old result already held without a tree side is
                // reused unchanged.
                if (oldChild != null && oldChild.getDirCacheEntry() == childOrInferredNew && oldChild.getTreeNode() == null) {
                    entries.add(oldChild);
                    child_iter.advance();
                    oldIt++;
                    continue;
                }
                FsPath childDirId = childOrInferredNew.getPath();
                entry = new TreeDiffEntry(childDirId, nodeId(childOrInferredNew), childOrInferredNew, null);
                entryKey = childOrInferredNew;
                child_iter.advance();
                stats.createdEntries++;
            } else {
                // The tree-only counterpart: it is reused when the old entry holds this same tree
                // node and no index side.
                if (oldChild != null && oldChild.getTreeNode() == oldWorkDir && oldChild.getDirCacheEntry() == null) {
                    entries.add(oldChild);
                    oldChild_iter.advance();
                    oldIt++;
                    continue;
                }
                FsPath childDirId = oldWorkDir.getPath();
                entry = new TreeDiffEntry(childDirId, nodeId(oldWorkDir), null, oldWorkDir);
                entryKey = oldWorkDir;
                oldChild_iter.advance();
                stats.createdEntries++;
            }

            entries.add(entry);
            newConverted.add(entry);

            // Old entries that do not sort after the new entry are dropped
            while (oldIt < oldEntries.length) {
                TreeDiffEntry stale = oldEntries[oldIt];

                IndexItem oldKey = stale.getDirCacheEntry() != null ? stale.getDirCacheEntry() : (IndexItem) Assertions.requireNotNull(stale.getTreeNode());

                // Old entries sorting at or before the new key are dropped. Example: old keys a,
                // b, d and new key c drop a and b and stop at d.
                if (Options.ENTRY_ORDER.compare(oldKey, entryKey) > 0)
                    break;
                oldIt++;
                oldConverted.add(stale);
            }

        }

        // delete remaining dead entries
        while (oldIt < oldEntries.length) {
            TreeDiffEntry stale = oldEntries[oldIt];
            oldIt++;
            oldConverted.add(stale);
        }

        // sanity checks on the merged entries

        if (Options.checkSorted) {
            TreeDiffEntry prev = null;
            for (TreeDiffEntry _node : (List<TreeDiffEntry>) entries) {
                IndexEntryNode dirCacheEntry = _node.getDirCacheEntry();
                CachedEntry treeNode = _node.getTreeNode();
                Assertions.assertTrue(dirCacheEntry != null || treeNode != null);
                Assertions.assertTrue(dirCacheEntry == null || treeNode == null || dirCacheEntry.getPath().equals(treeNode.getPath()));
                Assertions.assertTrue(prev == null || Options.ENTRY_ORDER.compare(prev.getEntry(), _node.getEntry()) < 0);
                prev = _node;
            }
        }

        CasePathNormalizer pathNormalizer = new CasePathNormalizer(ignoreCase);
        IndexTreeUpdater treeBuilder =
                IndexTreeUpdater.of(oldDirNodes, pathNormalizer, stats);
        // Removals are applied before additions.
        for (TreeDiffEntry _node : oldConverted)
            treeBuilder.remove(_node);

        for (TreeDiffEntry _node : newConverted)
            treeBuilder.add(_node);

        PathLookup pathNodes = treeBuilder.build();

        // The returned Options records the case mode and scan mode, which the next merge compares
        // to decide whether reuse is allowed.
        return new Options((TreeDiffEntry[]) entries.toArray(TreeDiffEntry[]::new), pathNodes, pathNormalizer, fullScan, stats);
    }

    /**
     * A new IndexEntryNode is built from the tree entry only in full-scan mode. The tree path must
     * resolve against a valid parent's path and sort before the index head, or the index stream
     * must be exhausted.
     */
    private @Nullable IndexEntryNode pickEntry( @Nullable IndexEntryNode index
            , @Nullable CachedEntry workDir
            , @Nullable IndexEntryNode parent
    ) {
        if (!fullScan)
            return index;
        if (workDir != null && parent != null && parent.isValid()
                && workDir.getPath().tryResolve(parent.getPath()) != null)
            if (index == null || Options.ENTRY_ORDER.compare(workDir, index) < 0)
                return IndexEntryNode.create(workDir, workDir.getEntry(), workDir.getType());
        return index;
    }

    private @Nullable CachedEntry skipEntries( @Nullable IndexEntryNode index
            , @Nullable CachedEntry workDir
            , @NotNull EntryIterator child_iter
    ) {
        // Each skipped tree entry must lie strictly below the index path, as the assertion checks.
        // Skipping stops at the first tree entry outside that path or at the end of the stream.
        if (workDir != null && !fullScan)
            while (workDir != null
                    && index != null && index.isValid()
                    && workDir.getPath().tryResolve(index.getPath()) != null
                    ) {
                Assertions.assertTrue(!workDir.getPath().resolve(index.getPath()).isRoot());
                child_iter.advance();
                workDir = (CachedEntry) checkSorted(child_iter.hasNext() ? (CachedEntry) child_iter.peek() : null, newEntries);
            }
        return workDir;
    }

    /**
     * In case-insensitive mode the id is derived through the shared PathDecoderImpl; otherwise it
     * is the plain path.
     */
    private FsPath nodeId( IndexItem node
    ) {
        if (!ignoreCase)
            return node.getPath();
        else return node.getPath(hasher);
    }

    /**
     * When order checks are on, records the item as the last one seen on its stream and asserts it
     * does not sort before the one before it; the item is always returned unchanged.
     */
    private static @Nullable IndexItem checkSorted( @Nullable IndexItem _node
            , ObjectHolder old
    ) {
        if (_node != null && Options.checkSorted) {
            IndexItem previous = (IndexItem) old.swapValue(_node);
            Assertions.assertTrue(previous == null || Options.ENTRY_ORDER.compare(previous, _node) <= 0);
            return _node;
        } else
            return _node;
    }
}

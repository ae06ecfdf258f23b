/*
 * Walks commit history backwards from a set of (commit, path) roots, tracking how each path's
 * object changes between a commit and its parents and reporting each visited commit to a
 * GraphNodeSink. A generation-ordered queue of CommitNode3 values drives the loop, and a
 * ValueCache maps each node to one shared SubtreeNode whose TreePath entries are grown as paths
 * are carried from child to parent. For each polled commit, every entry is compared with every
 * parent through TreeEntryCursor, optionally following renames and copies with a RenameDetector.
 * The ParentMode then decides which parents are queued next. Counters for visited commits and
 * rename queries are returned with the collected copy paths as HeaderData.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SubtreeLogWalker {
    /**
     * Read once per class load from the "subtreeLog.assertion" system property; it defaults to
     * true whenever DebugFlags does not report a release build.
     */
    private static final boolean assertionsEnabled = SystemProperties.getBoolean("subtreeLog.assertion", !DebugFlags.isRelease());
    private static final Logger2 log;
    private final ParentMode parentMode;
    /**
     * Turns a commit id into the SubtreeNode that the per-walk cache stores for it.
     */
    private final Converter converter;

    @NotNull
    private final RenameFollowMode renameMode;
    /**
     * When set, an added path with no detected rename is not carried into the parent;
     * followRenames searches further up the first-parent chain instead.
     */
    private final boolean stopAtAddition;
    /**
     * Number of extra first-parent steps followRenames may take; 0 switches that search off.
     */
    private final int depthLimit;
    /**
     * Enables copy-source lookup for paths deleted relative to a parent, and those paths come back
     * in the HeaderData copy-path set.
     */
    private final boolean reportDeletions;

    static {
        log = Log.getLogger("norterex.log.subtree");
        log.warn("Assertions enabled");
    }

    /**
     * Joins segments with "/" before building the FsPath; for example {"src", "a.txt"} becomes
     * "src/a.txt".
     */
    public static FsPath toPath(String[] names) {
        StringBuilder sb = new StringBuilder();
        String[] segments = names;
        int count = names.length;

        for(int i = 0; i < count; ++i) {
            String name = segments[i];
            if (sb.length() > 0) {
                sb.append("/");
            }

            sb.append(name);
        }

        return FsPath.fromPath(sb.toString());
    }


    public SubtreeLogWalker(
        ParentMode parentMode, 
        Converter converter,
        @NotNull RenameFollowMode renameMode,
        boolean stopAtAddition,
        int reconnectLimit,
        boolean reportDeletions
    ) {
        this.parentMode = parentMode;
        this.converter = converter;
        this.renameMode = renameMode;
        this.stopAtAddition = stopAtAddition;
        this.depthLimit = reconnectLimit;
        this.reportDeletions = reportDeletions;
    }

    /**
     * Runs the whole walk in one call. It seeds the queue from the roots and pops the newest
     * commit. It computes per-entry presence flags and per-parent change types, then queues the
     * chosen parents and hands the commit to the sink. It stops when the queue empties or the sink
     * returns false. Both exits return the same counters, so an early stop still reports what was
     * visited.
     */
    public HeaderData walk(
        @NotNull GitRepository repository,
        @NotNull NodeSource nodeSource,
        @NotNull Collection<CheckoutParams> allRoots,
        @NotNull GraphNodeSink handler,
        @NotNull Defaults monitor
    ) throws GitException {
        IntCounter toInt = new IntCounter(0);
        HashSet<FsPath> copyPaths = new HashSet();
        IntCounter commitCount = new IntCounter(0);
        // The detector exists only when rename following is requested; detectRename and
        // findCopySource return null without it.
        RenameDetector detector = this.renameMode != RenameFollowMode.NONE ? RenameDetector.createForRepository(repository) : null;
        TreeEntryReader reader = repository.newObjectReader();
        Set<Sha1Digest> commitedNodes = new HashSet();
        // The cache reuses this mapper on every lookup, so a commit reached through several
        // children shares one SubtreeNode and its entries accumulate.
        Function<CommitNode3, SubtreeNode> mapper = (node) -> {
            return (SubtreeNode)this.converter.convert(node.getId());
        };

        ValueCache<CommitNode3, SubtreeNode> cache = new ValueCache(mapper);
        cache.containsRange(nodeSource.getNodeIndexRange());
        // Orders by generation descending, so pollFirst always yields the highest remaining
        // generation. Ties are broken by index. The same object compares equal, so re-adding a
        // queued commit is a no-op, while two distinct nodes with equal index trip the assertion.
        TreeSet<CommitNode3> nodes = new TreeSet<>((a, b) -> {
            int order = -Integer.compare(a.getGeneration(), b.getGeneration());
            if (order != 0) {
                return order;
            } else if (a == b) {
                return order;
            } else {
                order = Integer.compare(a.getIndex(), b.getIndex());
                Assertions.assertTrue(order != 0);
                return order;
            }
        });

        Set<CheckoutParams> allRootSet = new HashSet();
        // The root-set check is limited to at most one root, since that is where every entry can
        // be traced back to a registered (commit, path) pair.
        boolean assertTree = assertionsEnabled && allRoots.size() <= 1;
        Iterator rootIterator = allRoots.iterator();

        SubtreeNode singleParent;
        while(rootIterator.hasNext()) {
            CheckoutParams root = (CheckoutParams)rootIterator.next();
            Sha1Digest nodeId = root.getCommitId();
            CommitNode3 node = nodeSource.findNode(nodeId);
            // A root whose commit is missing or absent is only logged and skipped; each found root
            // gets its path as an entry on its commit's node.
            if (node != null && !node.isMissing()) {
                commitedNodes.add(nodeId);
                allRootSet.add(root);
                SubtreeNode tree = cache.getOrCompute(node, mapper);
                loadTree(tree, repository);
                addEntry(tree, new TreePath(root.getPath().getSegments()));
                nodes.add(node);
            } else {
                log.warn("Node '" + nodeId + "' not found.");
            }
        }

        // Supplies parent counts and parent iteration for the queued nodes.
        CommitParentProvider visitor = nodeSource.getRefs();

        while(true) {
            while(true) {
                // An empty queue ends the walk normally; the outer loop exists only so the inner
                // one can restart after each processed commit.
                if (nodes.size() <= 0) {
                    return new HeaderData(commitCount.getValue(), toInt.getValue(), copyPaths, new UpdateCounts(0, commitCount.getValue()));
                }

                monitor.checkCancelled();
                CommitNode3 node = nodes.pollFirst();
                commitCount.increment();
                SubtreeNode tree = cache.getOrCompute(Assertions.requireNotNull(node), mapper);
                TreePath[] paths = tree.entries;
                Assertions.assertTrue(tree.entries.length > 0);
                TreePath[] pathArray = paths;
                int pathCount = paths.length;

                // Flags are computed once per entry. True means every segment of the path resolves
                // in this commit's tree, and later steps may OR this flag into parent entries.
                for(int index = 0; index < pathCount; ++index) {
                    TreePath p = pathArray[index];
                    if (p.flag == null) {
                        p.flag = allPresent(p, tree, reader);
                    }
                }

                List<SubtreeNode> pending = new ArrayList();
                int parentCount = visitor.countParents(node);
                TreeEntryChangeType[] changeTypes = new TreeEntryChangeType[parentCount];
                SubtreeNode[] allParents = new SubtreeNode[parentCount];
                // For each parent, every child entry is matched by identical names in the parent's
                // node, or a fresh unattached TreePath is made. The two cursors are then compared,
                // and the result decides how the entry is linked to the parent.
                visitor.forEachParent(node, (parent, parentIndex, parentTotal) -> {
                    {
                        SubtreeNode pNode = cache.getOrCompute(parent, mapper);
                        allParents[parentIndex] = pNode;
                        loadTree(pNode, repository);
                        TreePath[] childEntries = tree.entries;
                        int childCount = childEntries.length;

                        for(int entryIndex = 0; entryIndex < childCount; ++entryIndex) {
                            TreePath p = childEntries[entryIndex];
                            TreePath pp = findEntry(pNode, p.names);
                            ObjectLocation source = null;
                            if (pp == null) {
                                pp = new TreePath(p.names);
                            }

                            // The child tree is the left cursor and the parent tree the right, so
                            // ADDITION means the path exists in the child but not in the parent.
                            TreeEntryChangeType changeType = compareCursors(new TreeEntryCursor(p, getTreeId(tree), reader), new TreeEntryCursor(pp, getTreeId(pNode), reader), 0);
                            // Keeps the strongest change seen over all entries for this parent;
                            // null stays only if every entry is unchanged.
                            changeTypes[parentIndex] = maxChange(changeType, changeTypes[parentIndex]);
                            if (changeType == TreeEntryChangeType.ADDITION) {
                                Pair<String[], ObjectLocation> rename;
                                // Rename detection is skipped for a non-primary parent when the
                                // primary parent showed the subtree unchanged so far.
                                if (parentIndex != 0 && changeTypes[0] == null) {
                                    rename = null;
                                } else {
                                    rename = detectRename(p, getTreeId(tree), getTreeId(pNode), detector, toInt, this.renameMode);
                                }

                                if (rename != null) {
                                    pp = new TreePath(rename.first);
                                    source = rename.second;
                                } else if (this.stopAtAddition) {
                                    pp = null;
                                }
                            } else if (changeType == TreeEntryChangeType.DELETION) {
                                // The path exists in the parent but not in the child, so the
                                // parent entry is marked as present.
                                pp.flag = true;
                                // The copy source is looked up only when the child entry is not
                                // fully present, and the path it returns is collected for the
                                // caller.
                                if (this.reportDeletions && (p.flag == null || !p.flag)) {
                                    String[] copyFrom = findCopySource(pp, tree, pNode, detector, toInt);
                                    if (copyFrom != null) {
                                        copyPaths.add(toPath(copyFrom));
                                    }
                                }
                            } else {
                                if (pp.flag == null) {
                                    pp.flag = false;
                                }

                                // For an unchanged or changed path, presence carries upward: the
                                // parent entry becomes true if either side is true.
                                pp.flag = pp.flag || p.flag;
                            }

                            if (pp != null) {
                                addEntry(pNode, pp);
                            } else {
                                // With no link to the direct parent, the first-parent chain is
                                // searched. Each ancestor passed gets an entry for the path it had
                                // there, and the last one found becomes the link target.
                                List<Pair<Sha1Digest, TreePath>> pathOrigins = followRenames(tree, p, detector, repository, this.depthLimit, toInt, this.renameMode, reader);
                                if (pathOrigins != null) {
                                    Iterator originIterator = pathOrigins.iterator();

                                    while(originIterator.hasNext()) {
                                        Pair<Sha1Digest, TreePath> pathOrigin = (Pair)originIterator.next();
                                        addEntry(cache.getOrCompute(Assertions.requireNotNull(nodeSource.findNode(pathOrigin.first)), mapper), pathOrigin.second);
                                    }

                                    pp = (TreePath)((Pair)pathOrigins.getLast()).second;
                                }
                            }

                            // Only the first parent that processes an entry sets its parent link
                            // and source; later parents may match it but never overwrite it.
                            Assertions.assertTrue(p.parent == null || parentIndex > 0);
                            if (p.parent == null) {
                                p.parent = pp;
                                p.source = source;
                            }
                        }

                        return true;
                    }
                });
                boolean changed = false;
                TreePath[] entryArray = tree.entries;
                int entryCount = tree.entries.length;

                for(int k = 0; k < entryCount; ++k) {
                    TreePath p = entryArray[k];
                    // The commit counts as changed when any of its entries is flagged present.
                    changed |= p.flag;
                }

                boolean longJump = true;
                TreePath[] linkedEntries = tree.entries;
                entryCount = linkedEntries.length;

                for(int k = 0; k < entryCount; ++k) {
                    TreePath p = linkedEntries[k];
                    // When no entry has a parent link, no parents are queued and this commit ends
                    // its chain.
                    longJump &= p.parent == null;
                }

                boolean merge = false;
                // Parent selection: with one parent or PRIMARY_PARENT_ONLY, only the primary
                // parent is followed. Otherwise the ParentMode picks between all parents, the
                // primary one, or a single non-primary parent where the subtree is unchanged.
                if (!longJump && allParents.length != 0) {
                    int parentIndex;
                    if (allParents.length != 1 && this.parentMode != ParentMode.PRIMARY_PARENT_ONLY) {
                        // the only non-primary parent in which the subtree is unchanged, if there is exactly one
                        singleParent = null;
                        parentIndex = -1;

                        // Finding a second unchanged non-primary parent resets the choice, so
                        // singleParent is non-null only when exactly one exists.
                        for(int i = 1; i < allParents.length; ++i) {
                            if (changeTypes[i] == null) {
                                if (singleParent != null) {
                                    singleParent = null;
                                    parentIndex = -1;
                                    break;
                                }

                                singleParent = allParents[i];
                                parentIndex = i;
                            }
                        }

                        // ALL_PARENTS queues every parent, and marks a merge only when the primary
                        // parent differs.
                        if (this.parentMode == ParentMode.ALL_PARENTS) {
                            for(int i = 0; i < allParents.length; ++i) {
                                this.addNode(nodes, allParents, i, pending, nodeSource);
                            }

                            merge |= changeTypes.length > 0 && changeTypes[0] != null;
                        } else {
                            // An unchanged primary parent means the subtree came through it, so
                            // only that parent is followed.
                            if (changeTypes[0] == null) {
                                this.addNode(nodes, allParents, 0, pending, nodeSource);
                            } else if (singleParent != null) {
                                // Outside the two UNCHANGED_AND_PRIMARY_PARENT modes, and in the
                                // _EXCEPTION mode only when the primary change is an ADDITION,
                                // only the unchanged side parent is followed.
                                if (this.parentMode != ParentMode.UNCHANGED_AND_PRIMARY_PARENT && (this.parentMode != ParentMode.UNCHANGED_AND_PRIMARY_PARENT_EXCEPTION || changeTypes[0] == TreeEntryChangeType.ADDITION)) {
                                    if (allParents[0] != singleParent) {
                                        this.addNode(nodes, allParents, parentIndex, pending, nodeSource);
                                    }
                                } else {
                                    // Both the primary and the unchanged side parent are followed,
                                    // and the commit is reported as a merge.
                                    this.addNode(nodes, allParents, 0, pending, nodeSource);
                                    merge = true;
                                    if (allParents[0] != singleParent) {
                                        this.addNode(nodes, allParents, parentIndex, pending, nodeSource);
                                    }
                                }
                            } else {
                                // No parent kept the subtree unchanged, so every parent is
                                // followed and the commit is a merge.
                                merge = true;

                                for(parentIndex = 0; parentIndex < allParents.length; ++parentIndex) {
                                    this.addNode(nodes, allParents, parentIndex, pending, nodeSource);
                                }
                            }
                        }
                    } else {
                        // The single-parent path; merge here only records that the subtree differs
                        // from the primary parent.
                        this.addNode(nodes, allParents, 0, pending, nodeSource);
                        merge |= changeTypes[0] != null;
                    }
                }

                Connector[] edges = toChanges(tree);
                Assertions.assertTrue((new HashSet(pending)).size() == pending.size());
                // A changed commit with no parent queued is also reported with the merge flag set.
                if (pending.size() == 0 && changed) {
                    merge = true;
                }

                SubtreeNode child;
                Iterator pendingIterator;
                // Each entry of the current commit must already be registered, either as a root or
                // by a child that queued this commit. Then the entries of the parents just queued
                // are registered, so the check holds again when they are popped.
                if (assertTree) {
                    TreePath[] treeEntries = tree.entries;
                    pathCount = treeEntries.length;

                    for(int index = 0; index < pathCount; ++index) {
                        TreePath entry = treeEntries[index];
                        FsPath newPath = toPath(entry.names);
                        CheckoutParams newParams = new CheckoutParams(tree.nodeId, newPath);
                        if (!allRootSet.contains(newParams)) {
                            throw new LocalizedException("linkedTreeAssertion", String.valueOf(newParams));
                        }
                    }

                    pendingIterator = pending.iterator();

                    while(pendingIterator.hasNext()) {
                        child = (SubtreeNode)pendingIterator.next();
                        TreePath[] pendingEntries = child.entries;
                        int pendingCount = pendingEntries.length;

                        for(int pendingIndex = 0; pendingIndex < pendingCount; ++pendingIndex) {
                            TreePath entry = pendingEntries[pendingIndex];
                            FsPath newPath = toPath(entry.names);
                            allRootSet.add(new CheckoutParams(child.nodeId, newPath));
                        }
                    }
                }

                // The sink receives the commit, its connectors, the parents queued for it and the
                // merge flag; returning false stops the walk.
                if (!handler.addNode(tree, edges, pending, merge)) {
                    return new HeaderData(commitCount.getValue(), toInt.getValue(), copyPaths, new UpdateCounts(0, commitCount.getValue()));
                }
            }
        }
    }

    /**
     * A parent that received no entries is neither queued nor listed as pending, so only parents
     * that carry at least one path are followed.
     */
    private void addNode(Set<CommitNode3> nodes, SubtreeNode[] allParents, int parentIndex, List<SubtreeNode> pending, @NotNull NodeSource nodeSource) throws GitException {
        SubtreeNode parentTree = allParents[parentIndex];
        TreePath[] entries = parentTree.entries;
        if (entries.length != 0) {
            nodes.add(Assertions.requireNotNull(nodeSource.findNode(parentTree.nodeId)));
            pending.add(parentTree);
        }
    }

    /**
     * Builds one Connector per changed entry; when no entry qualifies, all entries are emitted
     * instead. For example, 3 entries with 1 changed give a 1-element array, while 3 entries with
     * none changed give 3.
     */
    @NotNull
    private static Connector[] toChanges(@NotNull SubtreeNode tree) {
        int changedCount = 0;
        TreePath[] entries = tree.entries;
        int count = entries.length;

        for(int i = 0; i < count; ++i) {
            TreePath entry = entries[i];
            if (isChangedEntry(entry)) {
                changedCount++;
            }
        }

        int size = changedCount == 0 ? tree.entries.length : changedCount;
        boolean allChanged = changedCount == 0;
        Connector[] result = new Connector[size];
        int k = 0;
        TreePath[] allEntries = tree.entries;
        count = allEntries.length;

        for(int i = 0; i < count; ++i) {
            TreePath entry = allEntries[i];
            if (isChangedEntry(entry) || allChanged) {
                String[] names = entry.names;
                int index = names.length;
                // The connector records the linked parent path, or null when the entry has no
                // link, and takes the object id and mode of the last path segment.
                FsPath parent = entry.parent != null ? toPath(entry.parent.names) : null;
                Sha1Digest entryObjectId = entry.objects[index - 1];
                GitFileMode mode = entry.kinds[index - 1];
                result[k++] = new Connector(toPath(names), parent, entryObjectId, mode, entry.source);
            }
        }

        return result;
    }

    /**
     * Reads the tree id from the commit data, so loadTree must have run for this node first.
     */
    private static Sha1Digest getTreeId(SubtreeNode tree) {
        return tree.tree.getTree();
    }

    /**
     * Reads the commit at most once per node; later calls reuse the stored data.
     */
    private static void loadTree(SubtreeNode tree, GitRepository repository) throws MissingObjectException2 {
        if (tree.tree == null) {
            tree.tree = repository.readCommit(tree.nodeId);
        }

    }

    /**
     * True when the entry itself or its linked parent entry is flagged present; null flags count
     * as false.
     */
    private static boolean isChangedEntry(TreePath entry) {
        return (entry.flag == null || !entry.flag) && (entry.parent == null || entry.parent.flag == null || !entry.parent.flag) ? false : true;
    }

    /**
     * Duplicate paths are ignored, keeping the first TreePath for given names; otherwise the array
     * is copied and grown by one, preserving insertion order.
     */
    private static void addEntry(SubtreeNode tree, TreePath entry) {
        TreePath p = findEntry(tree, entry.names);
        if (p != null) {
            return;
        }

        TreePath[] oldEntries = tree.entries;
        int size = oldEntries.length;
        TreePath[] newEntries = new TreePath[size + 1];
        System.arraycopy(oldEntries, 0, newEntries, 0, size);
        newEntries[newEntries.length - 1] = entry;
        tree.entries = newEntries;
    }

    /**
     * Linear scan that compares whole segment arrays, so "a/b" and "a/c" never match.
     */
    private static @Nullable TreePath findEntry(SubtreeNode tree, String[] names) {
        TreePath[] entries = tree.entries;
        int count = entries.length;

        for(int i = 0; i < count; ++i) {
            TreePath p = entries[i];
            if (Arrays.equals(p.names, names)) {
                return p;
            }
        }

        return null;
    }

    /**
     * Walks the cursor over every segment and returns false at the first one that has no object.
     */
    private static boolean allPresent(TreePath path, SubtreeNode tree, TreeEntryReader reader) throws GitException {
        TreeEntryCursor cursor = new TreeEntryCursor(path, getTreeId(tree), reader);

        for(int i = 0; i < cursor.names.length; ++i) {
            if (cursor.getObject(i) == null) {
                return false;
            }
        }

        return true;
    }

    /**
     * Searches up the first-parent chain for where the path came from, comparing the starting
     * commit's tree against each ancestor's tree. It returns at the first ancestor where the path
     * exists or a rename is detected, with all ancestors passed listed in order. It returns null
     * at a root commit or after limit + 1 steps, dropping the partial list.
     */
    private static @Nullable List<Pair<Sha1Digest, TreePath>> followRenames(
        @NotNull SubtreeNode tree,
        @NotNull TreePath path,
        @Nullable RenameDetector detector,
        @NotNull GitRepository repository,
        int limit,
        @NotNull IntCounter toInt,
        @NotNull RenameFollowMode mode,
        @NotNull TreeEntryReader loader
    ) throws GitException {
        if (limit == 0) {
            return null;
        } else {
            List<Pair<Sha1Digest, TreePath>> result = new ArrayList();
            Sha1Digest parentId = tree.getNodeId();

            // The loop is inclusive, so for example a limit of 2 allows three ancestors to be
            // checked.
            for(int i = 0; i <= limit; ++i) {
                Commit2 current = repository.readTree(parentId);
                if (current.getParentCount() == 0) {
                    return null;
                }

                parentId = current.getParents().getFirst();
                TreePath pp = new TreePath(path.names);
                Commit2 parent = repository.readTree(parentId);
                TreeEntryChangeType type = compareCursors(new TreeEntryCursor(path, getTreeId(tree), loader), new TreeEntryCursor(pp, parent.getTree(), loader), 0);
                // Anything but ADDITION means the path exists in this ancestor, which ends the
                // search.
                if (type != TreeEntryChangeType.ADDITION) {
                    result.add(new Pair(parentId, pp));
                    return result;
                }

                Pair<String[], ObjectLocation> rename = detectRename(path, getTreeId(tree), parent.getTree(), detector, toInt, mode);
                if (rename != null) {
                    result.add(new Pair(parentId, new TreePath(rename.first)));
                    return result;
                }

                // The path is still missing here, so this ancestor is recorded with the unchanged
                // name and the search moves one parent further.
                result.add(new Pair(parentId, pp));
            }

            return null;
        }
    }

    // compares both paths segment by segment, descending only while a segment is a tree
    private static @Nullable TreeEntryChangeType compareCursors(@NotNull TreeEntryCursor left, @NotNull TreeEntryCursor right, int index) throws GitException {
        Assertions.assertTrue(index < left.names.length && index < right.names.length);
        Sha1Digest leftId = left.getObject(index);
        Sha1Digest rightId = right.getObject(index);
        // Equal ids and kinds, including both missing, mean everything below this segment is
        // identical, so the right cursor takes the left's state and no change is reported.
        if (Objects.equals(leftId, rightId) && Objects.equals(left.getKind(index), right.getKind(index))) {
            right.copyFrom(left, index);
            return null;
        }

        // Intermediate segments only recurse when one side is a tree. For example, for a/b/c with
        // differing "a" trees, it compares "b" and then the last segment "c".
        if (index != left.names.length - 1 && index != right.names.length - 1) {
            boolean leftSubtree = leftId != null && Assertions.requireNotNull(left).getKind(index) == GitFileMode.TREE;
            boolean rightSubtree = rightId != null && Assertions.requireNotNull(right).getKind(index) == GitFileMode.TREE;
            // Neither side is a directory here, so the deeper path cannot exist on either side and
            // the result is "no change".
            if (!leftSubtree && !rightSubtree) {
                return null;
            }

            return compareCursors(left, right, index + 1);
        }

        // At the last segment, a missing parent object means ADDITION and a missing child object
        // means DELETION; otherwise the object or kind differs, giving CHANGE.
        if (rightId == null) {
            return TreeEntryChangeType.ADDITION;
        }

        if (leftId == null) {
            return TreeEntryChangeType.DELETION;
        }

        return TreeEntryChangeType.CHANGE;
    }
    /**
     * Asks the detector which older path in the "to" tree became this path in the "from" tree. It
     * only asks for files, executables and gitlinks, and counts each query. Copies are accepted
     * only in COPIES mode. The result pairs the old path with its similarity and copy flag.
     */
    private static @Nullable Pair<String[], ObjectLocation> detectRename(
        @NotNull TreePath path, 
        @NotNull Sha1Digest fromId, 
        @NotNull Sha1Digest toId, 
        @Nullable RenameDetector detector, 
        @NotNull IntCounter toInt, 
        @NotNull RenameFollowMode mode
    ) throws GitException {
        if (detector == null) {
            return null;
        } else if (!isRegularType(path.kinds[path.kinds.length - 1])) {
            return null;
        } else {
            toInt.increment();
            boolean allowCopies = mode == RenameFollowMode.COPIES;
            RenameInfo detected = detector.findNewPathRename(new IdPair(toId, fromId), toPath(path.names), allowCopies);
            if (detected == null) {
                return null;
            } else {
                ObjectLocation source = new ObjectLocation(detected.getSimilarity(), detected.isCopy());
                return new Pair(detected.getOldPath().getSegments(), source);
            }
        }
    }

    /**
     * For a path deleted in the child, asks the detector where its content went in the child's
     * tree. Here "from" is the child and "to" is the parent, and each query counts toward the
     * rename counter.
     */
    private static @Nullable String[] findCopySource(
        @NotNull TreePath path, 
        @NotNull SubtreeNode from, 
        @NotNull SubtreeNode to,
        @Nullable RenameDetector detector, 
        @NotNull IntCounter toInt
    ) throws GitException {
        if (detector == null) {
            return null;
        } else if (!isRegularType(path.kinds[path.kinds.length - 1])) {
            return null;
        } else {
            toInt.increment();
            RenameInfo detected = detector.findOldPathRename(new IdPair(getTreeId(to), getTreeId(from)), toPath(path.names));
            if (detected == null) {
                return null;
            } else {
                return detected.getNewPath().getSegments();
            }
        }
    }

    /**
     * On equal rank the left value wins, so null against null stays null.
     */
    private static @Nullable TreeEntryChangeType maxChange(@Nullable TreeEntryChangeType left, @Nullable TreeEntryChangeType right) {
        return changeRank(left) >= changeRank(right) ? left : right;
    }

    /**
     * Ranks null as 0 and the three constants by declaration order as 1 to 3; any further constant
     * throws BugException.
     */
    private static int changeRank(@Nullable TreeEntryChangeType type) {
        if (type == null) {
            return 0;
        } else {
            switch(type.ordinal()) {
            case 0:
                return 1;
            case 1:
                return 2;
            case 2:
                return 3;
            default:
                throw new BugException();
            }
        }
    }

    /**
     * A null mode is rejected, as are trees and any other kind.
     */
    private static boolean isRegularType(@Nullable GitFileMode type) {
        return type == GitFileMode.REGULAR_FILE || type == GitFileMode.EXECUTABLE_FILE || type == GitFileMode.GITLINK;
    }

}

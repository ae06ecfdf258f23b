/*
 * scan loads the index for root and diffs its ref ranges against the walk state of the index
 * cached in the shared nodeCache. It then runs a status scan whose callbacks go to a
 * TreeUpdateVisitor writing into the DirTree. Afterwards it removes clean sub-roots that the scan
 * covered but did not report as files, pushes diff and rename results through builder.update, and
 * in pruneNodes recomputes each directory node's reachability, shadowing and nesting level
 * bottom-up. nodeCache is read and written only under its own lock. changed and state reflect the
 * last scan call.
 */
package norterex;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Fills a {@linkplain DirTree repository tree} with files.
 */
final class TreeScanner {

    private static final Logger2 log = Log.getLogger("norterex.model.scanner");

    private final Path path;
    private final GitExecutableProvider gitSettings;
    private final ScopeProvider repoSettings;
    private final Cancellable repoContext;
    private final FsPath root;
    /**
     * Shared with the caller; root is added when the scanner reports changes.
     */
    private final Set changedRoots;
    private final FileEventListener indexSettings;
    /**
     * Maps a root FsPath to the RepoIndex of its previous scan and is shared, so every access
     * synchronizes on it.
     */
    private final Map nodeCache;
    private final boolean verbose;

    private final TreeChangeListener listener;
    private final TreeNode4 nodeIndex;
    @NotNull
    private final NestingLevel depth;

    private boolean changed;
    private ScanSettings state = ScanSettings.DEFAULT;

    public TreeScanner(Path path, FsPath root, @NotNull GitExecutableProvider gitSettings, @NotNull ScopeProvider repoSettings, @NotNull Cancellable repoContext, @NotNull Set changedRoots, @NotNull FileEventListener indexSettings, @NotNull Map nodeCache, boolean verbose, TreeChangeListener listener, TreeNode4 nodeIndex, @NotNull NestingLevel depth) {
        this.path = path;
        this.gitSettings = gitSettings;
        this.repoSettings = repoSettings;
        this.repoContext = repoContext;
        this.root = root;
        this.changedRoots = changedRoots;
        this.indexSettings = indexSettings;
        this.nodeCache = nodeCache;
        this.verbose = verbose;
        this.listener = listener;
        this.nodeIndex = nodeIndex;
        this.depth = depth;
    }

    /**
     * Returns false when the index is unusable or the scan produced no state, and true once the
     * tree has been fully updated. Cancellation is rethrown as ChainedFailureException, and
     * GitException as ChainedFailureBase.
     */
    public boolean scan(ScanResult input, DirTree builder, boolean cancellable, Repository6 commitSpec) throws ChainedFailureBase {
        try {
            ScanResult refs = ScanResult.of(input.getRefs());

            long start = Clock.currentMillis();
            GitExecutable gitExecutable = this.gitSettings.getGitExecutable();
            // nodeIndex must describe the same root this scanner was built for; loadIndex asserts
            // the same.
            Assertions.assertTrue(this.nodeIndex.getObjectId().equals(this.root));
            RepoIndex repoIndex = this.loadIndex(this.path, this.root, this.nodeIndex, commitSpec, gitExecutable);
            long indexReadMs = Clock.currentMillis() - start;
            // With no usable index, nodes under root are still pruned, with nothing kept, before
            // reporting false.
            if (repoIndex == null) {
                this.pruneNodes(this.root, builder, this.nodeIndex, this.depth, Collections.emptySet());
                return false;
            }

            ScanFilter filter = new ScanFilter(commitSpec, gitExecutable, new ScanCache(this.repoSettings.isActive()));
            RepoIndex cachedIndex;
            final IndexChanges previous;
            synchronized (this.nodeCache) {
                cachedIndex = (RepoIndex) this.nodeCache.get(this.root);
            }
            // The cached index's walk state, or null on the first scan, lets scanRefRanges compare
            // this scan with the last one.
            previous = cachedIndex != null ? cachedIndex.getWalkState() : null;

            Pair pair = RepositoryRefreshChecks.scanRefRanges(commitSpec.getHandle(), repoIndex, refs, filter, previous, this.verbose);
            StatusScanner2 scanner = (StatusScanner2) pair.first;
            ScanResult output = (ScanResult) pair.second;
            // Kept for getState; it is updated even if later steps return false.
            this.state = scanner.getOptions();
            Index index = scanner.getInitializedRanges();
            RenameDetectionSettings renameSettings = this.repoSettings.getScope();
            final ScanResult outputCopy = output;
            Set modified = scanner.getModifiedPaths();
            // Taken before the scan mutates the tree. It holds clean nodes for which
            // root.isStrictlyUnder(ref) holds, and no descendants of a match.
            Map nodes = collectNodes(this.root, builder);
            builder.setUpdateBase(this.root);
            TreeUpdateVisitor visitor = new TreeUpdateVisitor(this.repoContext, cancellable, this.nodeIndex, this.listener, builder, this.depth);
            final StatusScanContext scanCtx = scanner.createScan(index);
            final ScanState scanState;
            // createScan may return null. No scan then runs, scanState stays null, and after
            // caching the index the method returns false.
            if (scanCtx != null) {
                scanner.performScan(scanCtx, visitor);
                scanState = scanCtx.getCache();
            } else {
                scanState = null;
            }

            ScanState.update(scanState, output, modified);
            // The new index is cached before the empty check, so the next scan diffs against it
            // even when this one returns false.
            synchronized (this.nodeCache) {
                this.nodeCache.put(this.root, scanner.getIndex());
            }

            if (scanState == null || scanState.isEmpty()) {
                return false;
            }

            // scanCtx is non-null here, because scanState is only non-null when a scan ran.
            Stopwatch.logElapsed(scanCtx.getStatusTiming().getOverallTime(), () -> {
                StringBuilder text = new StringBuilder();
                text.append("scanning ");
                text.append(commitSpec.getDirectory());
                text.append(": ");
                scanCtx.getStatusTiming().appendTo(text);
                text.append(", ");
                text.append(indexReadMs);
                text.append("ms index read");
                return text.toString();
            }, RepositoryRefreshChecks.statisticsLog);
            // The first lambda re-targets a ReferenceEntry; the second selects DefaultVcsNodes
            // whose original repo path is the root.
            RenameProcessor renames = new RenameProcessor((ref, target) -> {
                return ReferenceEntry.withTarget((ReferenceEntry) ref, target);
            }, ((node) -> {
                return ((DefaultVcsNode) node).getOriginalRepoPath().isRoot();
            }));

            // Runs before addDirectories records the ignored directories, so the removal check
            // sees scanState as the scan left it.
            this.applyChanges(this.root, builder, nodes, visitor, scanState);
            addDirectories(visitor, scanState);

            SubRootChecker checker = (node) -> {
                return ((DefaultVcsNode) node).isClean();
            };

            DirTreeUpdateFilter refFilter = RepositoryRefreshChecks.createDiffResult(scanner, scanState, outputCopy, this.root, checker);
            PathCollector collector = new PathCollector();
            // The collector records every path that update reports; those paths later become the
            // keep set for pruneNodes.
            builder.update(this.root, refFilter, DirTreeListener.combine(renames, collector));
            RepositoryRefreshChecks.checkWorkingTree(FsPath.ROOT, commitSpec.getHandle(), scanCtx, this.indexSettings);
            renames.applyRenames(this.root, builder, renameSettings, commitSpec.getHandle(), scanner, this.indexSettings, null, outputCopy);
            // Pruning comes after renames, so the reachability and levels it aggregates reflect
            // the final file set.
            this.pruneNodes(this.root, builder, this.nodeIndex, this.depth, collector.getPaths());
            // The digest is computed only after pruning, so it covers the tree in its final shape.
            this.nodeIndex.setRevisionNumber(RepositoryRefreshChecks.computeAttributesDigest(this.nodeIndex.getEntry(), builder));
            if (scanner.hasChanges()) {
                this.changedRoots.add(this.root);
            }

            // Reports only the visitor's flag, which is set when a node switched between
            // submodule, nested root and plain directory.
            this.changed = visitor.isChanged();
            return true;
        } catch (Cancellation cancel) {
            throw new ChainedFailureException(cancel);
        } catch (GitException ex) {
            throw new ChainedFailureBase(ex);
        }
    }

    public boolean isChanged() {
        return this.changed;
    }

    @NotNull
    public ScanSettings getState() {
        ScanSettings state = this.state;
        return state;
    }

    /**
     * Makes two walks over the tree. The first creates placeholders under start at the scanner's
     * depth. The second, a post-order walk from ROOT, rebuilds each directory node whose
     * aggregates changed. The resulting map is then installed as sub-roots. Paths in keep are
     * raised to at least level.
     */
    private void pruneNodes(FsPath start, DirTree builder, TreeNode4 node, @NotNull NestingLevel level, @NotNull Set keep) {
        Map map = new HashMap();
        // create placeholder directory nodes for paths that have no node yet
        builder.visit(start, WalkOrder.preOrder, (ref, entry, other, children, refs, order) -> {
            if (entry == null) {
                // Each path lacking a node must resolve against the repository's object id, or
                // requireNotNull fails.
                FsPath parent = Assertions.requireNotNull(ref.tryResolve(node.getObjectId()));
                map.put(ref, new DefaultVcsNode(ref, parent, parent, ref, node, FileStatus.TRACKED, Reachability.NONE, Reachability.NONE, false, TreeScanner.this.depth));
            }

            return WalkResult.continu;
        });
        builder.visit(FsPath.ROOT, WalkOrder.preAndPostOrder, (ref, entry, other, children, refs, order) -> {
            DefaultVcsNode current = (DefaultVcsNode) map.getOrDefault(ref, entry);
            if (order == WalkOrder.preOrder) {
                if (current == null) {
                    // Subtrees with neither a real nor a placeholder node are not aggregated.
                    return WalkResult.skipChildren;
                } else {
                    // Outside start, subtrees whose node's original repo path is the root are
                    // skipped; inside start, every node is walked.
                    return !ref.isUnderOrSame(start) && current.getOriginalRepoPath().isRoot() ? WalkResult.skipChildren : WalkResult.continu;
                }
            } else {
                // post-order: aggregate reachability, shadowing and nesting level from children
                Reachability directReach = Reachability.NONE;
                Reachability indirectReach = Reachability.NONE;
                NestingLevel maxLevel = current.getTimestamp();
                // For example, a kept node at level 1 with level 3 becomes 3, while one at 4 stays
                // 4.
                if (keep.contains(ref)) {
                    maxLevel = NestingLevel.deeperOf(maxLevel, level);
                }

                boolean shadowed = false;

                for (TreePathEntry childRef : (Iterable<TreePathEntry>) refs) {
                    // Post-order guarantees each child was handled first, so the map holds any
                    // replacement putNode made for it.
                    DefaultVcsNode childNode = (DefaultVcsNode) map.getOrDefault(childRef.getRef(), (DefaultVcsNode) childRef.getNode());
                    directReach = Reachability.combine(directReach, childNode.getGitDir());
                    indirectReach = Reachability.combine(indirectReach, childNode.getWorkTreeDir());
                    shadowed |= !childNode.isClean() && childNode.isShadowed();
                    maxLevel = NestingLevel.deeperOf(maxLevel, childNode.getTimestamp());
                }

                for (ReferenceEntry file : (List<ReferenceEntry>) children) {
                    // These assignments override rather than combine: a single tracked file makes
                    // direct reach DIRECT, and a single file with an index status makes indirect
                    // reach DIRECT.
                    directReach = isTracked(file) ? Reachability.DIRECT : directReach;
                    indirectReach = hasStatus(file) ? Reachability.DIRECT : indirectReach;
                    shadowed |= file.getKeyRef() == IndexStatus.CONFLICTED;
                    maxLevel = NestingLevel.deeperOf(maxLevel, file.getTimestamp());
                }

                putNode(current, directReach, indirectReach, shadowed, map, maxLevel);
                return WalkResult.continu;
            }
        });

        // Nodes are installed in FsPathComparator.hierarchy order rather than HashMap iteration
        // order.
        for (FsPath key : (List<FsPath>) CollectionUtils.sortedCopy(map.keySet(), FsPathComparator.hierarchy)) {
            builder.setSubRoot((DefaultVcsNode) map.get(key));
        }

    }

    @Nullable
    private RepoIndex loadIndex(Path path, FsPath repoRoot, TreeNode4 node, Repository6 commitSpec, @NotNull GitExecutable gitExecutable) throws ChainedFailureBase {
        Assertions.assertTrue(repoRoot.equals(this.root));
        final RepoIndex repoIndex;
        ScopedRepo scoped;
        // An index is prepared only for a non-null spec with a valid layout, covering the whole
        // tree from ROOT with INFINITY.
        if (commitSpec != null && commitSpec.isLayoutValid()) {
            try {
                GitCommandRunner context = gitExecutable.newCommandRunner();
                repoIndex = StatusScanner2.prepareIndex(Collections.singleton(new SubmoduleRef(FsPath.ROOT, ChangeType.INFINITY)), commitSpec, context);
                scoped = ScopedRepo.createWrapped(path, repoRoot, node.getBranch(), commitSpec, repoIndex, gitExecutable.getExecutablePath());
            } catch (GitException ex) {
                // Failures while preparing the index abort the scan, but failures in
                // checkForProblems below are only logged.
                throw new ChainedFailureBase(ex);
            }

            try {
                RepositoryRefreshChecks.checkForProblems(this.indexSettings, this.root, commitSpec, scoped);
            } catch (GitException ex) {
                log.error(ex.getMessage());
            }
        } else {
            // In this branch the method always returns null, whatever the default scoped repo's
            // validity.
            repoIndex = null;
            scoped = ScopedRepo.createDefault(path, node.getBranch(), gitExecutable.getRepositoryConfig());
        }

        node.setEntry(scoped);
        // The index is returned only if the scoped repo is VALID.
        return scoped.getValidity() == ValidityStatus.VALID ? repoIndex : null;
    }

    @NotNull
    private static Map collectNodes(FsPath root, DirTree builder) {
        HashMap map = new HashMap();
        builder.visit(root, WalkOrder.preOrder, (ref, entry, other, children, refs, order) -> {
            // Children of a match are skipped, so nested clean nodes below a collected one are not
            // collected.
            boolean matches = entry != null && ((DefaultVcsNode) entry).isClean() && root.isStrictlyUnder(ref);
            if (!matches) {
                return WalkResult.continu;
            } else {
                map.put(ref, entry);
                return WalkResult.skipChildren;
            }
        });
        return map;
    }

    /**
     * Removes clean sub-roots that the scan covered but that did not come back as submodule files.
     */
    private static void applyChanges(@NotNull FsPath root, @NotNull DirTree builder, @NotNull Map nodes, @NotNull TreeUpdateVisitor visitor, @NotNull ScanState scanState) {
        Set set = new HashSet();

        // Collects original repo paths of visitor files that are unchanged or modified in the
        // working tree and not removed from the index.
        for (ReferenceEntry file : (List<ReferenceEntry>) visitor.getFiles()) {
            if (WorkingTreeStatus.isUnchangedOrModified(file.getStatus()) && file.getKeyRef() != IndexStatus.REMOVED) {
                set.add(file.getOriginalRepoPath());
            }
        }

        for (FsPath key : (Set<FsPath>) nodes.keySet()) {
            FsPath resolved = key.resolve(root);
            if (scanState.containsPath(resolved) && !set.contains(resolved)) {
                // The lookup with true is tried first, and the one with false only if that finds
                // nothing. Removal must succeed, or the assertion fails.
                DefaultVcsNode subRoot = (DefaultVcsNode) builder.getSubRoot(key, true);
                if (subRoot == null) {
                    subRoot = (DefaultVcsNode) builder.getSubRoot(key, false);
                }

                if (subRoot != null && subRoot.isClean()) {
                    Assertions.assertTrue(builder.removeChild(key));
                }
            }
        }
    }

    private static void addDirectories(TreeUpdateVisitor visitor, ScanState scanState) {
        // Every ignored directory the visitor saw must already be a scanned directory; it is
        // recorded again with INFINITY.
        for (DefaultVcsNode directory : (List<DefaultVcsNode>) visitor.getDirectories()) {
            FsPath path = directory.getOriginalRepoPath();
            Assertions.assertTrue(scanState.containsDir(path));
            scanState.record(path, ChangeType.INFINITY);
        }

    }

    private static boolean isTracked(@NotNull ReadOnlyVcsNode node) {
        return DetailedEntry.isStatusLinked(node.getNameRef(), node.getStatus());
    }

    private static boolean hasStatus(ReadOnlyVcsNode node) {
        IndexStatus status = node.getKeyRef();
        // A null status and UNCHANGED both count as having no status.
        return status != null && status != IndexStatus.UNCHANGED;
    }

    private static void putNode(DefaultVcsNode node, Reachability direct, Reachability indirect, boolean shadowed, Map nodes, @NotNull NestingLevel level) {
        // Level is compared by identity. deeperOf returns one of its arguments, so an unchanged
        // maximum keeps the same instance and causes no replacement.
        if (direct != node.getGitDir() || indirect != node.getWorkTreeDir() || shadowed != node.isShadowed() || level != node.getTimestamp()) {
            FsPath path = node.getPath();
            TreeNode4 tree = node.getPart();
            FsPath key = node.getOriginalPath();
            // The replacement is keyed by the original path and copies every field except the four
            // aggregates.
            nodes.put(key, new DefaultVcsNode(key, node.getOriginalRepoPath(), path, node.getTreeRef(), tree, node.getKey2(), direct, indirect, shadowed, level));
        }
    }

}

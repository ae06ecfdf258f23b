/*
 * Builds and refreshes working-tree log models for a repository and its submodules, storing
 * results through a ModelStore. refresh rescans the root through buildModel only when the stored
 * model's refresh id is older than the requested one. It then refreshes submodule states and
 * pushes the child's changed state up into parent models. buildModel either reuses the base model
 * when nothing needs scanning, or rebuilds the directory tree, fully or from the base model, as
 * scanChanges decides. Submodule state comes from scanTree, which scans a nested repository and
 * those nested in it until one shows a change.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogModelRefresher {
    private static final Logger2 LOG = Log.getLogger("norterex.log.model");

    /**
     * Each debug delay goes to pause, which only logs and sleeps that many milliseconds when the
     * value is positive.
     */
    private static final int repoBeforeRefreshDelay =
        SystemProperties.getInt("debug.log.model.refresh.delay.repo.before", 0, 10000, 0);
    private static final int repoAfterRefreshDelay =
        SystemProperties.getInt("debug.log.model.refresh.delay.repo.after", 0, 10000, 0);
    private static final int submoduleInitDelay =
        SystemProperties.getInt("debug.log.model.refresh.delay.submodule.init", 0, 10000, 0);
    private static final int submoduleScanDelay =
        SystemProperties.getInt("debug.log.model.refresh.delay.submodule.scan", 0, 10000, 0);
    private static final int finishBeforeDelay =
        SystemProperties.getInt("debug.log.model.refresh.delay.finish.before", 0, 10000, 0);

    private final LoadMode loadMode;
    @NotNull
    private final ScopeProvider scopeProvider;

    private final FileEventListener listener;
    private final GitExecutable gitExecutable;
    /**
     * Passed to scanChanges as reusePreviousData, so it decides whether previous scan data may be
     * reused.
     */
    private final boolean useCache;

    /**
     * Used as the refresh stamp of newly built models, and as both stamps for bare or index-less
     * repositories.
     */
    private final VersionStamp emptyState;

    public LogModelRefresher(@NotNull LoadMode loadMode, @NotNull ScopeProvider scopeProvider,
                             @NotNull GitExecutable gitExecutable, boolean useCache,
                             @NotNull VersionStamp emptyState, @Nullable FileEventListener listener) {
        this.loadMode = loadMode;
        this.scopeProvider = scopeProvider;
        this.gitExecutable = gitExecutable;
        this.useCache = useCache;
        this.emptyState = emptyState;
        this.listener = listener;
    }

    /**
     * Builds the model for one repository from a scan of the given ranges, with baseModel as the
     * previous state for the same id and root path. Bare repositories or a null index give an
     * empty model with both stamps set to emptyState. When the effective ranges need no work,
     * baseModel itself is returned with only its revision updated. Otherwise the tree is rebuilt
     * and the resulting model keeps the base model's submodule refresh id.
     */
    @NotNull
    public RefSelector buildModel(@NotNull ModelId id, @NotNull RepositoryInfo _info,
                              @Nullable RepoIndex _index, @NotNull Collection _scanRanges,
                              @NotNull RefSelector baseModel, @NotNull GitRepository helper,
                              @NotNull final Flag progress) throws GitException {
        final ScanResult scanRanges = ScanResult.of(_scanRanges);
        LOG.debug(() -> "Scanning " + id + ": " + scanRanges);
        // The caller must pass the stored model for the same id and repository root; the asserts
        // reject anything else.
        Assertions.assertTrue(baseModel.getId().equals(id));
        Assertions.assertTrue(Objects.equals(baseModel.getRepositoryId(), _info.getRootPath()));

        final RefSelector model;
        if (helper.isBare() || (_index == null)) {
            model = ModelEditor.create(new MutableRevisionInfo(_info), loadMode,
                                       id, null, ScanSettings.DEFAULT,
                                       null).build(emptyState, emptyState);
        }
        else {
            // The old submodule map is read before the rebuild so that scanned submodules can keep
            // their earlier state further down.
            final Map<FsPath, RevisionNode> oldFileStates = baseModel.getSubmoduleMap();
            long start = Clock.currentMillis();
            ScanCache statusOptions = new ScanCache(scopeProvider.isActive());
            CacheKey<StatusScanner2, ScanResult, Boolean> key = scanChanges(helper, _index, scanRanges,
                                       new ScanFilter(helper, _index, gitExecutable, statusOptions),
                                       NullableValue.map(baseModel.getIndex(), index -> (index).getWalkState()),
                                       useCache, baseModel);
            // scanChanges returns a triple: the scanner, the ranges actually to process and
            // whether a full scan was forced.
            final StatusScanner2 scanner = Assertions.requireNotNull(key.first);
            final ScanResult effectiveScanRanges = Assertions.requireNotNull(key.second);
            final boolean fullScan = Assertions.requireNotNull(key.third);
            // Example: ranges reduced to the single ref (ROOT, EMPTY) count as nothing to rescan,
            // so the base model is reused.
            if (effectiveScanRanges.isEmpty() ||
                (effectiveScanRanges.size() == 1 &&
                effectiveScanRanges.getRefs().getFirst().equals(new SubmoduleRef(FsPath.ROOT, ChangeType.EMPTY)))) {
                baseModel.getInfo().setRevision(_info);
                model = baseModel;
            }
            else {
                final MutableRevisionInfo targetInfo;
                final Set<FsPath> changedPaths;
                final DirTree tree;
                final Set<FsPath> dirtyPaths;
                final RefSelector sourceModel;

                final StatusVisitor visitor;

                // A full scan keeps no change set and starts from new revision info with no source
                // model. An incremental scan starts the builder from the base model and its info.
                changedPaths = fullScan ? null : new HashSet<FsPath>();
                targetInfo = (fullScan) ? new MutableRevisionInfo(_info) : baseModel.getInfo();
                sourceModel = (fullScan) ? null : baseModel;
                final ModelEditor builder;
                builder = ModelEditor.create(targetInfo,
                                             loadMode, id, scanner.getIndex(), scanner.getOptions(),
                                             sourceModel);
                tree = builder.getTree();
                tree.setUpdateBase(FsPath.ROOT);

                // The visitor fills this set with paths reported as ignored; markDirty records
                // them in the scan cache.
                dirtyPaths = new HashSet<FsPath>();

                visitor = new ScanResultCollector(this, changedPaths, targetInfo, tree, dirtyPaths, progress);

                final Index flatRanges = scanner.getInitializedRanges();

                // createScan may return null; then no visitor callbacks run and there is no cache
                // to update or mark.
                final StatusScanContext scanContext = scanner.createScan(flatRanges);
                final ScanState workTreeCache;

                if (scanContext != null) {
                    scanner.performScan(scanContext, visitor);
                    workTreeCache = scanContext.getCache();
                }
                else {
                    workTreeCache = null;
                }

                ScanState.update(workTreeCache, effectiveScanRanges, scanner.getModifiedPaths());
                // Runs after the range update and does nothing when the cache is null.
                markDirty(dirtyPaths, workTreeCache);

                FsPath origin = FsPath.ROOT;

                // The first function attaches a rename target to an entry through withAnnotation;
                // the second returns false for every entry.
                RenameProcessor renames = new RenameProcessor((entry, target) -> RevisionFileEntry.withAnnotation((RevisionFileEntry) entry, target),
                                                              entry -> false);

                DirTreeUpdateFilter filter =
                    RepositoryRefreshChecks.createDiffResult(scanner, workTreeCache,
                                                             effectiveScanRanges, origin, entry -> false);
                tree.update(origin, filter, renames);

                RepositoryRefreshChecks.checkWorkingTree(origin, helper, scanContext, listener);

                // Renames are applied after the tree update, with the change set, scanner and
                // effective ranges of this scan.
                renames.applyRenames(origin, tree, scopeProvider.getScope(), helper, scanner, listener, changedPaths,
                                     effectiveScanRanges);
                // Gives every tree node that lacks an entry a tracked status entry, so the walk
                // below can require a non-null entry at each path.
                collectEntries(tree, targetInfo);

                final Set<FsPath> renamedPaths = new HashSet<FsPath>();
                // The pre-order walk hands each node's entries to the builder and records the
                // original path of any entry whose path differs from it.
                tree.visit(FsPath.ROOT, WalkOrder.preOrder, (path, entry, otherEntry, entries, iterable, order) -> {
                    builder.addEntries(Assertions.requireNotNull(entry), entries);
                    for (RevisionFileEntry commitEntry : (List<RevisionFileEntry>) entries) {
                        FsPath origPath = commitEntry.getOrigPath();
                        if (commitEntry.getPath() != origPath) {
                            renamedPaths.add(origPath);
                        }
                    }
                    return WalkResult.continu;
                });

                final Set<FsPath> scannedPaths = scanner.entryStates.getTrackedPaths();
                // Scanned submodules (modified or not) still present in the tree, or that were the
                // source of a rename, keep their previous submodule state.
                for (Iterator<FsPath> pi = scannedPaths.iterator(); pi.hasNext(); ) {
                    FsPath scannedPath = pi.next();
                    if ((tree.findFile(scannedPath) != null) || renamedPaths.contains(scannedPath)) {
                        builder.setSubmoduleState(scannedPath, stateOf(oldFileStates.get(scannedPath)));
                    }
                }

                if (fullScan) {
                    builder.setComplete(!builder.isComplete());
                }
                else {
                    // An incremental model is complete only if the base model was complete and
                    // every scanned path was already in its submodule map. A scan that finds a new
                    // submodule path therefore leaves the model incomplete.
                    builder
                        .setComplete(Assertions.requireNotNull(baseModel).isComplete() &&
                                     baseModel.getSubmoduleMap().keySet().containsAll(scannedPaths));
                }
                // Keeping the base model's submodule refresh id means the rebuild does not mark
                // submodules as refreshed.
                VersionStamp targetState = baseModel.getSubmoduleRefreshId();
                targetInfo.setRevision(_info);
                targetInfo.setSequence(RepositoryRefreshChecks.computeAttributesDigest(_info, tree));

                model = builder.build(emptyState, targetState);
                if (fullScan) {
                    // The consistency check runs only after a full rebuild.
                    RefSelector.checkConsistency(model);
                }
                long end = Clock.currentMillis();
                StringBuilder logMessage =
                    new StringBuilder("building Log working tree model for ")
                            .append(_info.getRootPath()).append(": ")
                            .append(RefSelector.describe(model))
                            .append(": ");
                // Outside the preview channel, three or more ranges are logged as a count rather
                // than listed.
                if ((ReleaseChannel.preview != NorteRexBuild.getInstance().getChannel())
                     && (_scanRanges.size() >= 3)) {
                    logMessage.append(_scanRanges.size()).append(" scan ranges)");
                }
                else {
                    logMessage.append(_scanRanges);
                }
                Stopwatch.logElapsed(start, end, logMessage.toString(), RepositoryRefreshChecks.statisticsLog);

                // Runs last, and only refreshes LFS data when the scanner reports that the index
                // needs an update.
                updateIndex(scanner, _info);
            }
        }

        return model;
    }

    /**
     * Refreshes the stored model for id. The root is rescanned only if the stored refresh id is
     * older than refreshID; otherwise the stored model and its repository info are reused.
     * Submodules are refreshed next, with each step stored. On cancellation the partial model is
     * returned without updating parents or making the final store call.
     */
    public RefSelector refresh(@NotNull final Path rootDir,
                               @NotNull final WorkTreeScanner scanner,
                               final RepositoryTreeFactory treeProvider,
                               @NotNull final ModelId id, @NotNull final VersionStamp refreshID,
                               @NotNull final Collection scanRanges,
                               @NotNull final Flag cancelFlag,
                               @NotNull final ModelStore modelStore) throws GitException {
        // The holder tracks the latest stored model, because the submodule callback replaces it
        // and each later updateModel call needs it as the previous model.
        final NonNullHolder<RefSelector> current = new NonNullHolder<>(Assertions.requireNotNull(modelStore.getModel(id)));
        RepositoryInfo root;
        RefSelector model;
        if (VersionStamp.compare(current.getValue().getRefreshId(), refreshID) < 0) {
            final Repository6 treeCheckout = treeProvider.open(rootDir, TreeChecker.DEFAULT);
            try {
                treeCheckout.checkValid();
                pause(repoBeforeRefreshDelay, "Refresh delay before scan!");
                root = scanner.scanRoot(rootDir, treeCheckout);
                model = buildModel(id, root,
                                   StatusScanner2.prepareIndex(scanRanges, treeCheckout, gitExecutable.newCommandRunner()),
                                   scanRanges, current.getValue(), treeCheckout.getHandle(), cancelFlag);
                pause(repoAfterRefreshDelay, "Refresh delay after scan!");
                current.setValue(modelStore.updateModel(id, current.getValue(), model, treeCheckout, root, false));
            }
            finally {
                // Released in finally, so the checkout is freed even when scanning or storing
                // throws.
                treeCheckout.release();
            }
        }
        else {
            model = current.getValue();
            root = model.getInfo().getRepositoryInfo();
        }
        pause(submoduleInitDelay, "Refresh delay before submodule init!");
        Pair<RefSelector, Boolean> result =
            refreshSubmodules(model, treeProvider, refreshID, scanRanges, cancelFlag, updated -> {
                RefSelector stored = modelStore.updateModel(id, current.getValue(), updated, null, null, false);
                current.setValue(stored);
                return stored;
            });
        RefSelector refreshed = result.first;
        if (result.second) {
            LOG.info("Refreshing " + root.getRootPath() + " cancelled.");
            return refreshed;
        }
        // Parents are told whether the refreshed model is modified before the final store call for
        // this id.
        updateParents(id, modelStore, RefSelector.isModified(refreshed), root, treeProvider, cancelFlag);
        modelStore.updateModel(id, current.getValue(), refreshed, null, null, true);
        return refreshed;
    }

    @NotNull
    public RefSelector refreshModel(@NotNull RefSelector base, @NotNull RepositoryTreeFactory treeProvider, @NotNull VersionStamp refreshID, @NotNull Collection recursionScanRanges, @NotNull Flag cancelFlag) {
        RefSelector model = refreshSubmodules(base, treeProvider, refreshID, recursionScanRanges, cancelFlag, (updated) -> updated).first;
        return model;
    }

    /**
     * Walks the submodule map in hierarchy order and rescans each submodule that lies in the
     * requested ranges or has no state yet. Each rebuilt model goes through updateModel so the
     * caller can store it. Returns the model with true on cancellation, or with false after making
     * it complete. When scanning into submodules is off, every submodule state is cleared instead.
     */
    @NotNull
    private Pair<RefSelector, Boolean> refreshSubmodules(@NotNull RefSelector _base,
                                       @NotNull RepositoryTreeFactory treeProvider,
                                       @NotNull VersionStamp refreshID,
                                       @NotNull Collection recursionScanRanges,
                                       @NotNull Flag cancelFlag,
                                       @NotNull Function<RefSelector, RefSelector> updateModel) {
        RefSelector current = _base;
        // Every rebuilt model keeps the submodule refresh id the base had on entry, not refreshID.
        VersionStamp baseRevision = current.getSubmoduleRefreshId();

        if (RepositoryRefreshChecks.scanIntoSubmodules.getValueSynchronized()) {
            if (VersionStamp.compare(current.getSubmoduleRefreshId(), refreshID) < 0) {
                Index ri = new Index(recursionScanRanges, true);
                for (FsPath dir : (List<FsPath>) CollectionUtils.sortedCopy(current.getSubmoduleMap().keySet(), FsPathComparator.hierarchy)) {
                    // submodules outside the requested ranges keep their known state
                    if (!ri.hasDepthFor(dir, false) && !ri.isCovered(dir) && stateOf(current.getSubmodule(dir)) != null) {
                        continue;
                    }
                    ModelEditor proxy = ModelEditor.edit(current);
                    try {
                        Path relPath = current.getRoot().toPath(dir);
                        LOG.debug("Refreshing submodule " + relPath);
                        pause(submoduleScanDelay, "Refresh delay before submodule scan!");
                        NodeState state = scanTree(new FilePath(relPath), treeProvider, cancelFlag);
                        LOG.debug("  ... state: " + state);
                        proxy.setSubmoduleState(dir, state);
                    }
                    catch (Cancellation ex) {
                        // Returns the model built so far; submodules finished earlier were already
                        // passed to updateModel.
                        return new Pair<RefSelector, Boolean>(current, true);
                    }
                    catch (GitException ex) {
                        // A Git failure clears that submodule's state, and the loop continues with
                        // the next one.
                        proxy.setSubmoduleState(dir, null);
                        LOG.warn(ex.getMessage());
                    }
                    // Building and storing after each submodule makes the progress visible in the
                    // store before the next scan.
                    current = updateModel.apply(proxy.build(emptyState, baseRevision));
                }
            }
            RefSelector.checkConsistency(current);
        }
        else {
            ModelEditor proxy = ModelEditor.edit(current);
            for (FsPath path : current.getSubmoduleMap().keySet()) {
                proxy.setSubmoduleState(path, null);
            }
            current = updateModel.apply(proxy.build(emptyState, baseRevision));
        }
        pause(finishBeforeDelay, "Refresh delay before final update!");
        // An incomplete model is completed here with emptyState for both stamps, and this last
        // build is not passed through updateModel.
        if (!current.isComplete()) {
            ModelEditor proxy = ModelEditor.edit(current);
            proxy.setComplete(true);
            current = proxy.build(emptyState, emptyState);
        }
        return new Pair<RefSelector, Boolean>(current, false);
    }

    private void updateIndex(@NotNull StatusScanner2 scanner, @NotNull RepoPaths tad) throws GitException {
        if (scanner.needsIndexUpdate()) {
            StatusScanner2.refreshLfs(tad, gitExecutable.newCommandRunner());
        }
    }

    /**
     * Scans a repository and then, in queue order, every nested repository that
     * ChangedPathCollector appends, stopping at the first one that shows a change. Repository info
     * is opened only for the root, which is scanned first. The returned NodeState carries that
     * info and whether a change was found. A raised cancel flag throws Cancellation before the
     * next repository is opened.
     */
    private NodeState scanTree(@NotNull RepoPaths root, RepositoryTreeFactory treeProvider, @NotNull Flag cancel) throws GitException {
        List<RepoPaths> pendingTrees = new ArrayList<>();
        pendingTrees.add(root);

        RepositoryInfo model = null;

        while (!pendingTrees.isEmpty()){
            if (cancel.isRaised()){
                throw new Cancellation();
            }
            RepoPaths nextTree = pendingTrees.removeFirst();
            Repository6 treeCheckout = treeProvider.open(nextTree.getRootPath(), TreeChecker.DEFAULT);
            try {
                treeCheckout.checkValid();
                if (nextTree == root) {
                    model = RepositoryInfo.openRepository(nextTree.getRootPath(), treeCheckout, treeCheckout.getIndex(),
                                             gitExecutable.getExecutablePath());
                }

                // Each repository is scanned over its whole tree with default options, whatever
                // ranges the caller asked for.
                ScanResult allRanges = ScanResult.of(FsPath.ROOT, ChangeType.RECURSIVE);
                ScanCache options = ScanCache.DEFAULT;
                GitCommandRunner configReader = gitExecutable.newCommandRunner();
                StatusScanner2.prepareIndex(allRanges.getRefs(), treeCheckout, configReader);
                StatusScanner2 statusScanner = StatusScanner2.create(allRanges, new ScanFilter(treeCheckout, gitExecutable, options));

                BooleanFlag changed = new BooleanFlag();
                ChangedPathCollector collector = new ChangedPathCollector(this, changed, nextTree, pendingTrees, cancel);

                Index flatRanges = statusScanner.getInitializedRanges();

                statusScanner.scanAndGetState(flatRanges, collector);

                // The index update happens before the early return, so a repository with changes
                // still gets it.
                updateIndex(statusScanner, nextTree);

                if (changed.getValue()) {
                    // Returning here still runs the finally block, so the checkout is released.
                    return new NodeState(Assertions.requireNotNull(model), true);
                }
            }
            finally {
                treeCheckout.release();
            }
        }
        return new NodeState(Assertions.requireNotNull(model), false);
    }

    /**
     * Walks up from id through the parent models and corrects each parent's recorded state for the
     * child submodule. The walk stops at a missing parent, a child not under the parent, a missing
     * state or a parent that needs no change. Only the first parent sees the freshly scanned root.
     * Higher levels compare against their known root and pass on the parent's own modified flag.
     */
    private void updateParents(@NotNull ModelId id, @NotNull ModelStore modelStore, boolean modified,
                               @Nullable RepositoryInfo root, @NotNull RepositoryTreeFactory treeProvider,
                               @NotNull Flag cancelFlag) throws GitException {
        ModelId childId = id;
        for (ModelId parentId = id.getParent(); parentId != null; parentId = parentId.getParent()) {
            RefSelector parentModel = modelStore.getModel(parentId);
            if (parentModel == null) {
                break;
            }
            FsPath submodulePath = childId.getKey().tryResolve(parentId.getKey());
            if (submodulePath == null) {
                LOG.warn(childId + " is no submodule of " + parentId + " (repoLocation=" + parentId + ")");
                break;
            }
            NodeState state = stateOf(parentModel.getSubmodule(submodulePath));
            if (state == null) {
                LOG.warn("Could not find submodule state " + childId + " in " + parentId + " (repoLocation=" + parentId + ")");
                break;
            }
            if (parentModel.getRootDirectory() == null) {
                LOG.warn("Model at " + parentId + " has no root directory set.");
            }
            else {
                RefSelector updatedModel = parentModel;
                RepositoryInfo knownRoot = state.getRepository();
                RepositoryInfo currentRoot = root != null ? root : knownRoot;
                // When the head ids differ, the parent is rescanned for just the submodule path at
                // EMPTY depth.
                if (!Objects.equals(knownRoot.getHeadId(), currentRoot.getHeadId())) {
                    Repository6 treeCheckout = treeProvider.open(parentId.getSourcePath(), TreeChecker.DEFAULT);
                    try {
                        List submoduleRanges = Collections.singletonList(new SubmoduleRef(submodulePath, ChangeType.EMPTY));
                        RepoIndex index = StatusScanner2.prepareIndex(submoduleRanges, treeCheckout, gitExecutable.newCommandRunner());
                        updatedModel = buildModel(parentId, parentModel.getInfo().getRepositoryInfo(), index, submoduleRanges,
                                                  updatedModel, treeCheckout.getHandle(), cancelFlag);
                    }
                    finally {
                        treeCheckout.release();
                    }
                }
                // Example: a child that was clean, is now modified and has the same head id only
                // gets a new NodeState, with no rescan.
                if (state.isModified() != modified || !Objects.equals(knownRoot.getHeadId(), currentRoot.getHeadId())) {
                    ModelEditor editor = ModelEditor.edit(updatedModel);
                    editor.setSubmoduleState(submodulePath, new NodeState(currentRoot, modified));
                    updatedModel = editor.build(updatedModel.getRefreshId(), updatedModel.getSubmoduleRefreshId());
                }
                // If the parent needs no change, its ancestors need none either, so the walk ends.
                if (updatedModel == parentModel) {
                    return;
                }
                modelStore.updateModel(parentId, parentModel, updatedModel, null, null, true);
                childId = parentId;
                modified = RefSelector.isModified(updatedModel);
                // Above the first parent there is no fresh root, so each level compares against
                // its own known root.
                root = null;
            }
        }
    }

    @Nullable
    private NodeState stateOf(@Nullable RevisionNode node) {
        return node != null ? node.getState() : null;
    }

    /**
     * Decides between a full and an incremental scan. A recursive depth at ROOT forces a full scan
     * at once. If the base model's ignoreCase setting differs from the new scanner's options, the
     * scan is redone over (ROOT, RECURSIVE) and forced full. Example: ranges {(ROOT, RECURSIVE)}
     * give true in the third slot.
     */
    @NotNull
    private static CacheKey scanChanges(@NotNull GitRepository _ri,
                            @NotNull RepoIndex set,
                            ScanResult scanRanges,
                            ScanFilter buffers,
                            IndexChanges oldState,
                            boolean reusePreviousData,
                            @NotNull RefSelector baseModel) throws GitException {
        boolean forceFullScan = scanRanges.getDepth(FsPath.ROOT) == ChangeType.RECURSIVE;

        Pair<StatusScanner2, ScanResult> baseScan =
            RepositoryRefreshChecks.scanRefRanges(_ri, set, scanRanges, buffers, oldState, reusePreviousData);
        if (baseModel.getConfig().isIgnoreCase() != baseScan.first.getOptions().isIgnoreCase()) {
            LOG.warn("core.ignoreCase has changed, forcing a full scan");
            forceFullScan = true;
            baseScan = RepositoryRefreshChecks.scanRefRanges(_ri, set, ScanResult.of(new SubmoduleRef(FsPath.ROOT, ChangeType.RECURSIVE)),
                                                             buffers, oldState, reusePreviousData);
        }

        return new CacheKey(baseScan.first, baseScan.second, forceFullScan);
    }

    /**
     * A delay of zero or less does nothing and logs nothing.
     */
    private static void pause(int delay, String message) {
        if (delay > 0) {
            LOG.warn(message);
            ThreadUtils.sleepMillis(delay);
        }
    }

    /**
     * Records each dirty path with INFINITY depth; a null cache, as when createScan returned null,
     * leaves nothing to mark.
     */
    private static void markDirty(@NotNull Set dirtyPaths, @Nullable ScanState map) {
        if (map == null) {
            return;
        }
        for (Iterator<FsPath> pi = dirtyPaths.iterator(); pi.hasNext(); ) {
            FsPath path = pi.next();
            map.record(path, ChangeType.INFINITY);
        }
    }

    /**
     * Returns every visited entry in pre-order and creates a tracked StatusEntry for each node
     * that has none. The new entries are installed with setSubRoot after the walk rather than
     * during it.
     */
    private static List collectEntries(DirTree alt, @NotNull RevisionInfo info) {
        List result = new ArrayList();
        final List entries = new ArrayList();
        alt.visit(FsPath.ROOT, WalkOrder.preOrder, (path, entry, otherEntry, children, iterable, order) -> {
            StatusEntry em = (StatusEntry) entry;
            if (em == null) {
                em = StatusEntry.create(path, path, info,
                           new PathStatus(path, FileStatus.TRACKED));
                entries.add(em);
            }
            result.add(em);
            return WalkResult.continu;
        });
        for (Iterator<StatusEntry> ei = entries.iterator(); ei.hasNext(); ) {
            StatusEntry em = ei.next();
            alt.setSubRoot(em);
        }
        return result;
    }
}

/*
 * Keeps the committed directory tree of a working copy and its nested repositories, rebuilds that
 * tree on request, and caches one commit snapshot per repository root. refreshLocal calls scan,
 * which hands a refresher lambda to applyStateRefresh; that lambda walks a work list of repository
 * roots with TreeScanner, and updateCache then builds each root's SnapshotData. applyStateRefresh
 * builds a DirTree, runs the refresher, and commits the result through applyState, which also
 * rebuilds the repository and nested key sets. Listeners are told before and after each rebuild,
 * and the Performers they return run over the pending tree. state, version and both key sets are
 * guarded by lock; cache, resultsByKey and listeners use their own monitors, and lock is taken
 * inside refreshLock, never the reverse.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

// lock: MAY be locked from within refreshLock
// refreshLock: MAY NOT be locked from within lock
public final class WorkTreeModel {

   private static final Logger2 log = Log.getLogger("norterex.model");

   // used only for diagnostic purposes
   public static boolean assertionsEnabled = SystemProperties.getBoolean("model.assertions", DebugFlags.isExpensiveCheckEnabled());

   /**
    * Held for the whole tree build and commit in applyStateRefresh, so only one refresh at a time
    * builds and commits a tree. nextVersion, applyState and getRepositoryKeys take lock while this
    * is held.
    */
   private final Object refreshLock = new Object();
   /**
    * Guards state, version, repositoryKeys and nestedKeys, and is held only for short reads and
    * swaps.
    */
   private final Object lock = new Object();
   /**
    * Entries of the nodes that start a new repository part in the committed tree; applyState
    * replaces the whole set.
    */
   private final Set<ScopedRepo> repositoryKeys = new HashSet<>();
   /**
    * Repositories of the direct ranges of all children in the committed tree; rebuilt together
    * with repositoryKeys.
    */
   private final Set<ScopedRepo> nestedKeys = new HashSet<>();
   /**
    * Guarded by its own monitor. It is copied before notifying, so callbacks run without holding
    * it.
    */
   private final List<RepositoryModelListener> listeners = new ArrayList<>();
   private final FilePath location;
   private final Logger2 timingLog;
   private final LockingRepositoryOpener indexProvider;
   private final GitExecutableProvider context;
   private final FileEventListener cacheStore;
   private final Preparer preparer;
   private final PathResolver pathResolver;
   @NotNull
   private final NetUpdater cacheFactory;
   /**
    * Handed to every TreeScanner; getResult reads it under its monitor.
    */
   private final Map<FsPath, RepoIndex> resultsByKey;
   /**
    * Holds SnapshotData keyed by repository root path. It is written only by updateCache, under
    * this map's monitor.
    */
   private final Map<FsPath, SnapshotData> cache;
   /**
    * The last committed view, replaced as a whole in applyState; it starts as an empty view.
    */
   private DirTreeView state;
   /**
    * Made one level deeper by each nextVersion call; nodes built in a pass are stamped with that
    * pass's level.
    */
   private NestingLevel version = NestingLevel.ROOT;

   public static WorkTreeModel create(@NotNull FilePath location, @NotNull LockingRepositoryOpener indexProvider, @NotNull GitExecutableProvider context,
         @NotNull FileEventListener cacheStore, @NotNull Preparer preparer, @NotNull PathResolver pathResolver, @NotNull NetUpdater updater)
   {
      if (location == null) {
         failNullArgument(0);
      }
      if (indexProvider == null) {
         failNullArgument(1);
      }
      if (context == null) {
         failNullArgument(2);
      }
      if (cacheStore == null) {
         failNullArgument(3);
      }
      if (preparer == null) {
         failNullArgument(4);
      }
      if (pathResolver == null) {
         failNullArgument(5);
      }
      if (updater == null) {
         failNullArgument(6);
      }
      return new WorkTreeModel(location, indexProvider, context, cacheStore, preparer, pathResolver, updater);
   }

   /**
    * Repeats the null checks with ids 7 to 13. It starts with an empty tree view and empty result
    * and snapshot maps, so hasIndexEntry is false until the first commit.
    */
   private WorkTreeModel(@NotNull FilePath location, @NotNull LockingRepositoryOpener indexProvider, @NotNull GitExecutableProvider context,
         @NotNull FileEventListener cacheStore, @NotNull Preparer preparer, @NotNull PathResolver pathResolver, @NotNull NetUpdater cacheFactory)
   {
      if (location == null) {
         failNullArgument(7);
      }
      if (indexProvider == null) {
         failNullArgument(8);
      }
      if (context == null) {
         failNullArgument(9);
      }
      if (cacheStore == null) {
         failNullArgument(10);
      }
      if (preparer == null) {
         failNullArgument(11);
      }
      if (pathResolver == null) {
         failNullArgument(12);
      }
      if (cacheFactory == null) {
         failNullArgument(13);
      }

      this.location = location;
      this.state = DirTreeView.empty();
      this.timingLog = RepositoryRefreshChecks.statisticsLog;
      this.indexProvider = indexProvider;
      this.context = context;
      this.cacheStore = cacheStore;
      this.preparer = preparer;
      this.pathResolver = pathResolver;
      this.cacheFactory = cacheFactory;
      this.resultsByKey = new HashMap<>();
      this.cache = new HashMap<>();
   }

   public ConfigContext getConfigContext()
   {
      // Asks the git executable on every call; the config is not kept in a field.
      return this.context.getGitExecutable().getRepositoryConfig();
   }

   @Nullable
   public RepoIndex getResult(FsPath path)
   {
      // Returns null when no scan has stored a result for this path.
      synchronized (this.resultsByKey) {
         return this.resultsByKey.get(path);
      }
   }

   /**
    * Refreshes only the root repository's snapshot and does not rebuild or commit the tree. If the
    * committed root node is clean, belongs to the root path and no entry is given, createContext
    * returns it, so setEntry below changes the committed node's part. Otherwise a new node is
    * built and used only here. A new version is consumed in either case.
    */
   public void refresh(RepositoryClientFactory clientFactory, @NotNull TextSink textSink) throws GitException
   {
      if (textSink == null) {
         failNullArgument(14);
      }

      DefaultVcsNode node = (DefaultVcsNode) getState().getSubRoot(FsPath.ROOT);
      ConfigContext o = getConfigContext();
      DefaultVcsNode node1 = createContext(FsPath.ROOT, o, node, null, this, null, nextVersion());

      // The client environment is closed after updateCache returns, so the repository it opens is
      // used only inside this block.
      try (RepositoryClient env = clientFactory.createClientEnvironment(node1.getRepository())) {
         ScopedRepo info = ScopedRepo.derive(node1.getRepository(), env);
         node1.getPart().setEntry(info);
         ValidityStatus kind = info.getValidity();
         // Only VALID and BARE repositories get a snapshot; any other validity leaves the cache
         // unchanged.
         if (kind == ValidityStatus.VALID || kind == ValidityStatus.BARE) {
            updateCache(info, env.openRepository(), textSink);
         }
      }
   }

   /**
    * Scans the given changes, and follows them into submodules when enabled. If any submodule
    * turned out changed, the whole repository is rescanned from an empty tree. ChainedFailureBase from
    * a scan propagates after a fallback root entry may have been installed.
    */
   public void refreshLocal(@NotNull Collection<? extends SubmoduleRef> changes, @NotNull ScopeProvider scope, boolean onlyForged,
      @NotNull Cancellable cancellable, @Nullable RepositoryClientFactory clients, @NotNull TextSink textSink)
      throws ChainedFailureBase {
      if (changes == null) {
         failNullArgument(15);
      }
      if (scope == null) {
         failNullArgument(16);
      }
      if (cancellable == null) {
         failNullArgument(17);
      }
      if (textSink == null) {
         failNullArgument(18);
      }

      log.info("Local refresh started for " + this.getRepositoryDirectory() + " " + changes);

      // roots gathers the roots that the TreeScanners report, for the forced index refresh below.
      // changed is a one-element array so the scan lambda can set it.
      Set<FsPath> roots = new HashSet<>();
      boolean[] changed = { false };

      scan(changes, scope, cancellable, roots, false, onlyForged, changed, textSink);
      // True when the changes ask for infinite depth at the root, meaning the first pass already
      // covered the whole tree.
      boolean refreshSubmodules = (ScanResult.of((Collection<SubmoduleRef>) changes).getDepth(FsPath.ROOT) == ChangeType.INFINITY);

      // fully refresh the entire repository if submodules have changed
      if (changed[0] && !refreshSubmodules) {
         log.warn("Submodules have changed; refreshing everything");
         scan(Collections.singleton(new SubmoduleRef(FsPath.ROOT, ChangeType.INFINITY)),
            scope, cancellable, roots, true, onlyForged, changed, textSink);
      }

      // Forced index refreshes run only for whole-tree requests that supply a client factory. The
      // first failing root stops the loop with ChainedFailureBase.
      if (refreshSubmodules && clients != null) {
         boolean cleanupNeeded = false;
         for (FsPath root : roots) {
            forceIndexRefresh(clients, root);
            cleanupNeeded = true;
         }
         // The pause happens only after at least one forced refresh; an empty roots set skips it.
         if (cleanupNeeded) {
            // wait briefly after the forced index refreshes
            ThreadUtils.sleepSeconds(0.5);
         }
      }
   }

   @Nullable
   public SnapshotData getCached(@NotNull ScopedRepo nestedKey)
   {
      if (nestedKey == null) {
         failNullArgument(19);
      }
      synchronized (this.cache) {
         // Looks up by the key's location; it is null until updateCache has run for that path.
         return this.cache.get(nestedKey.getLocation());
      }
   }

   public Collection<ScopedRepo> getRepositoryKeys()
   {
      synchronized (this.lock) {
         // Returns a copy taken under lock, so callers can iterate while refreshes continue.
         return new ArrayList<>(this.repositoryKeys);
      }
   }

   public Set<ScopedRepo> getNestedKeys()
   {
      synchronized (this.lock) {
         return Set.copyOf(this.nestedKeys);
      }
   }

   public void addListener(RepositoryModelListener listener)
   {
      synchronized (this.listeners) {
         // Duplicates are kept, so a listener added twice is notified twice until removed twice.
         this.listeners.add(listener);
      }
   }

   public void removeListener(RepositoryModelListener listener)
   {
      synchronized (this.listeners) {
         this.listeners.remove(listener);
      }
   }

   public Path getRepositoryDirectory()
   {
      return this.location.getRootPath();
   }

   public boolean hasIndexEntry()
   {
      // False on the initial empty state and stays false until a commit places a node at the root.
      return getCurrentState().getSubRoot(FsPath.ROOT) != null;
   }

   @Nullable
   public RootVcsNode getNode(@NotNull FsPath path)
   {
      if (path == null) {
         failNullArgument(21);
      }
      // Null when the committed tree has no node at this path.
      return (RootVcsNode) getCurrentState().getSubRoot(path);
   }

   @NotNull
   public NestingLevel visit2(@NotNull FsPath root2, @NotNull RootNodeVisitor visitor, @NotNull NestingLevel subStateNesting)
   {
      if (root2 == null) {
         failNullArgument(22);
      }
      if (visitor == null) {
         failNullArgument(23);
      }
      if (subStateNesting == null) {
         failNullArgument(24);
      }
      // Returns the root's timestamp, or NestingLevel.ROOT when the tree has no root node yet.
      NestingLevel result = getVisitor().visit(root2, visitor, subStateNesting);
      if (result == null) {
         failNullArgument(25);
      }
      return result;
   }

   @NotNull
   public Visitor getVisitor()
   {
      Visitor visitor = (root, visitor0, subStateNesting) -> {
         // The state is read once, so the walk runs over one committed snapshot even if a refresh
         // commits meanwhile.
         DirTreeView state = getCurrentState();
         RootVcsNode treeRoot = (RootVcsNode) state.getSubRoot(FsPath.ROOT);
         if (treeRoot == null) {
            return NestingLevel.ROOT;
         }

         state.visit(root, WalkOrder.preOrder, (path, node, nodeParent, children, refs, order) -> {
            // A node stamped no deeper than the caller's level is skipped along with its subtree.
            // Passing back the timestamp returned by the previous call therefore visits only nodes
            // stamped deeper than that level.
            if (((RootVcsNode) Assertions.requireNotNull(node)).getTimestamp().isNotDeeperThan(subStateNesting)) {
               return WalkResult.skipChildren;
            }
            List<RootVcsNode> refs2 = new ArrayList<>();
            for (TreePathEntry entry : (Iterable<TreePathEntry>) refs) {
               refs2.add((RootVcsNode) Assertions.requireNotNull(entry.getNode()));
            }
            // Refs are unwrapped to their nodes, and a false answer from the visitor skips that
            // node's children.
            return visitor0.visit((RootVcsNode) Assertions.requireNotNull(node), children, refs2, (RootVcsNode) nodeParent) ? WalkResult.continu : WalkResult.skipChildren;
         });
         return treeRoot.getTimestamp();
      };
      if (visitor == null) {
         failNullArgument(26);
      }
      return visitor;
   }

   @NotNull
   private Path getPathFor(FsPath path) throws InvalidFsPathException
   {
      // Maps a model-relative path to a file system path under location; bad paths throw
      // InvalidFsPathException.
      Path file = this.location.toPath(path);
      if (file == null) {
         failNullArgument(27);
      }
      return file;
   }

   private DirTreeView getState()
   {
      return getCurrentState();
   }

   private void applyStateRefresh(Refresher enumerator, Collection<? extends SubmoduleRef> changes, boolean recursive) throws ChainedFailureBase
   {
      // Listeners are told the hierarchy changed only for whole-tree (infinite depth at root)
      // requests.
      boolean structuralChanges = (ScanResult.of((Collection<SubmoduleRef>) changes).getDepth(FsPath.ROOT) == ChangeType.INFINITY);
      List<RepositoryModelListener> listeners2;
      synchronized (this.listeners) {
         listeners2 = new ArrayList<>(this.listeners);
      }

      // Runs outside refreshLock, on the listener copy taken just above.
      fireBefore(structuralChanges, this, listeners2);
      int nodeCount;
      long t1, t2;
      int submoduleCount;
      synchronized (this.refreshLock) {
         t1 = Clock.currentMillis();

         // A recursive pass starts from an empty tree, so every node is rebuilt; otherwise the
         // pass edits a copy of the committed state.
         DirTree trees = DirTree.fromView((recursive) ? DirTreeView.empty() : this.state);
         NestingLevel oldVersion = this.version;
         // The refresh task gets the version from before this pass, and new nodes are stamped with
         // newVersion. If the enumerator throws, nothing is committed and fireAfter is skipped,
         // but version has already advanced.
         NestingLevel newVersion = nextVersion();
         TreeChangeListener task = createRefreshTask(trees, oldVersion, structuralChanges, this, listeners2);
         enumerator.refresh(task, trees, newVersion);

         // Commits and counts the entries. t1 covers the build and commit, and t2 covers only the
         // after-callbacks.
         nodeCount = applyState(trees.viewCommitted());
         t1 = Clock.currentMillis() - t1;
         t2 = Clock.currentMillis();
         fireAfter(structuralChanges, this, listeners2);
         t2 = Clock.currentMillis() - t2;

         // Taking lock here while refreshLock is held follows the documented order.
         Collection<ScopedRepo> keys = getRepositoryKeys();
         submoduleCount = keys.size();
      }

      // Logs the sum with its parts; for example, t1 = 120 and t2 = 30 report 150 ms in total.
      Stopwatch.logElapsed(t1 + t2,
         "refresh for " + this.location + " (" + nodeCount + " entries, " + submoduleCount
            + " submodules) in " + t1 + "ms, additional " + t2 + "ms post-processing",
         this.timingLog);
   }

   /**
    * Creates a new version number.
    * @return new version number
    */
   private NestingLevel nextVersion()
   {
      synchronized (this.lock) {
         // Each call advances the level, including calls for nodes that are never committed or for
         // passes that fail.
         this.version = NestingLevel.deeper(this.version);
         return this.version;
      }
   }

   /**
    * Runs one refresh pass. Any ChainedFailureBase, including cancellation wrapped as
    * ChainedFailureException, propagates. When no repository is known yet, a root-only tree is
    * committed before rethrowing.
    */
   private void scan(@NotNull Collection<? extends SubmoduleRef> changes, @NotNull ScopeProvider scope, @NotNull Cancellable cancellable,
      Set<FsPath> rootsCollector, boolean recursive, boolean onlyForged, boolean[] changed, @NotNull TextSink textSink)
      throws ChainedFailureBase {
      if (changes == null) {
         failNullArgument(28);
      }
      if (scope == null) {
         failNullArgument(29);
      }
      if (cancellable == null) {
         failNullArgument(30);
      }
      if (textSink == null) {
         failNullArgument(31);
      }

      // Keeps the ScanSettings of the last root scanned successfully; each scan replaces it, so
      // the summaries below use only the last one.
      ObjectHolder<ScanSettings> stateHolder = new ObjectHolder<>();
      try {
         applyStateRefresh((listener, target, version) -> {
            try {
               // Index splits the requested changes by repository root; restrictionsFor returns
               // the part that concerns one root.
               Index index = new Index(changes, true);

               // propagate into submodules through a work list of repository roots
               List<FsPath> roots1 = new ArrayList<>();
               // The work list starts at the root and is processed first in, first out; children
               // are appended at the end.
               roots1.add(FsPath.ROOT);
               ConfigContext o = getConfigContext();

               while (!roots1.isEmpty()) {
                  FsPath root = roots1.removeFirst();

                  // it may happen that the submodule is inside an invalid (submodule) directory
                  if (!isRefreshable(root, target)) {
                     continue;
                  }

                  Set<SubmoduleRef> entries = index.restrictionsFor(root);
                  // A root with no relevant changes is skipped before child collection, so its
                  // nested repositories are not queued through it.
                  if (entries.isEmpty()) {
                     continue;
                  }

                  Path repo = FileSystemUtil.resolvePath(getRepositoryDirectory(), root);
                  // Opened once per root and released in the finally block, including on the early
                  // return and on exceptions.
                  Repository6 tr = this.indexProvider.open(repo, TreeChecker.DEFAULT);
                  try {
                     // An invalid repository throws GitException; the handler below turns it into
                     // ChainedFailureBase, which ends the whole pass.
                     tr.checkValid();

                     // Reuses the committed node when createContext allows it. For a non-root
                     // path, the parent node's part links the new part to its parent.
                     TreeNode4 part = createContext(root, o, (DefaultVcsNode) target.findSubRoot(root), root.isRoot() ? null : (DefaultVcsNode) target.findSubRoot(root.requireParent()), this, null, version)
                           .getPart();

                     // Every scanner shares the roots collector, the result map and the refresh
                     // listener, so all roots feed the same outputs.
                     TreeScanner scanner = new TreeScanner(repo, root, this.context, scope, cancellable, rootsCollector,
                           this.cacheStore, this.resultsByKey, onlyForged, listener, part, version);

                     // When the scan is discarded and the repository is not clean, the whole pass
                     // ends. Roots still in the work list are left unscanned, and that pass adds
                     // no ScanSettings.
                     if (!scanner.scan(ScanResult.of(entries), target, true, tr) && !tr.isClean()) {
                        log.info("Scan of '" + repo + "' discarded.");
                        return;
                     }

                     stateHolder.swapValue(scanner.getState());
                     // The OR keeps changed true once any root in either pass reports a change.
                     changed[0] |= scanner.isChanged();

                     // A GitException here, after the finally block releases tr, also ends the
                     // pass.
                     updateCache(Assertions.requireNotNull(part).getEntry(), tr, textSink);
                  } finally {
                     tr.release();
                  }

                  // The setting is read again for each root, so submodule descent follows its
                  // current value.
                  if (RepositoryRefreshChecks.scanIntoSubmodules.getValueSynchronized()) {
                     for (FsPath child : collectChildren(root, target)) {
                        // The contains check stops a root from being queued twice; it scans the
                        // list linearly.
                        if (!roots1.contains(child)) {
                           roots1.add(child);
                        }
                     }
                  }
               }
            } catch (Cancellation e) {
               // Cancellation is wrapped as ChainedFailureException, and other Git errors as
               // ChainedFailureBase; both leave applyStateRefresh before the commit.
               throw new ChainedFailureException(e);
            } catch (GitException e) {
               throw new ChainedFailureBase(e);
            }
         }, changes, recursive);
      } catch (ChainedFailureBase failure) {
         // The fallback runs only when no repository was ever committed. It commits a fresh tree
         // holding just a root node and then rethrows the original failure. If the fallback itself
         // throws, that exception propagates instead.
         if (getRepositoryKeys().isEmpty()) {
            // rebuild a root entry so that the model still holds the working copy after a failed refresh
            applyStateRefresh((listener, target, version) -> {
               DefaultVcsNode pendingRoot = (DefaultVcsNode) target.findSubRoot(FsPath.ROOT);

               ConfigContext o = getConfigContext();
               // Passing an explicit entry makes createContext build a new node instead of reusing
               // one.
               ScopedRepo info = ScopedRepo.createDefault(getRepositoryDirectory(), this, o);
               DefaultVcsNode context = createContext(FsPath.ROOT, o, pendingRoot, null, this, info, version);
               target.setSubRoot(context);
            }, Collections.emptySet(), true);
         }
         throw failure;
      }

      ScanSettings changeSummary2 = stateHolder.getValue();
      // Summaries are sent only when at least one root was scanned; each repository gets counts
      // for its own subtree, all with the same ScanSettings.
      if (changeSummary2 != null) {
         for (ScopedRepo info : getRepositoryKeys()) {
            this.cacheStore.onRepositoryUpdated(info, createSummary(info.getLocation(), getState(), changeSummary2));
         }
      }
   }

   /**
    * Builds a SnapshotData for info's root path, reusing the previous CommitNet and
    * TopoCommitCache for that path so their contents carry over. The generation is the old
    * revision plus one, or 0 the first time; for example, old revision 4 gives 5.
    */
   private void updateCache(ScopedRepo info, Repository6 tr, @NotNull TextSink textSink) throws GitException
   {
      if (textSink == null) {
         failNullArgument(32);
      }
      final FsPath path = info.getLocation();
      final CommitNet trackingConfig;
      final TopoCommitCache details;
      final int generation;
      synchronized (this.cache) {
         SnapshotData oldCache = this.cache.get(path);
         trackingConfig = (oldCache != null) ? oldCache.getState() : new CommitNet(this.cacheFactory);
         details = (oldCache != null) ? oldCache.getLinks() : TopoCommitCache.create();
         generation = (oldCache != null) ? oldCache.getRevision() + 1 : 0;
      }

      // A failure while reading stashes is only logged, and the snapshot is built with an empty
      // stash set.
      Set<StashReflogEntry> stashes = new HashSet<>();
      try {
         stashes.addAll(RefList.getStashes(tr.getHandle()));
      }
      catch (GitException e) {
         log.warn(e.getMessage(), e);
      }

      try {
         RepositoryLayout layout = tr.getHandle().getLayout();
         NodeCache cacheIndex = NodeCacheRegistry.getInstance().getCommitIndex(layout);
         SubtreeCache refIndex = NodeCacheRegistry.getInstance().getRefIndex(layout);

         GitRepository repository = tr.getHandle();
         NodeCacheDelegate options = trackingConfig.createView(cacheIndex, SubtreeWalker.forRepository(repository));
         RepositoryProvider2 repoSupplier = () -> repository;
         RepoContext4 heads = info.getRefDatabase();
         TagGroupingConfig tagGroupingConfig = TagGroupingConfig.fromRepository(tr.getHandle());
         // Updates that share the same CommitNet for a path run one at a time under this monitor.
         synchronized (trackingConfig) {
            trackingConfig.update(heads, Collections.emptySet(), true, options, repoSupplier, refIndex, CommitProgressListener.NOOP, textSink);
            SnapshotData cache = trackingConfig.execute(view -> {
               Map<Sha1Digest, CommitData> details2 = new HashMap<>();
               details.update(tr.getHandle(), false);
               CommitInfoLoader loader = new CommitInfoLoader(details, tr.getHandle());
               // Heads whose commit cannot be loaded are left out of details2.
               for (Sha1Digest heads2 : (Collection<Sha1Digest>) heads.getAllValues()) {
                  CommitData head = loader.loadCommit(heads2);
                  if (head == null) {
                     continue;
                  }
                  details2.put(heads2, head);
               }
               CommitRef3 currentRef = view.getRefStore().getHead();
               // Uses CommitRef3.HEAD when the view's ref store reports no head.
               if (currentRef == null) {
                  currentRef = CommitRef3.HEAD;
               }
               BranchTracking tracking2 = BranchTracking.resolve(currentRef, view);
               TrackingGraph history = null;
               // History is built only when branch tracking resolves; otherwise the snapshot
               // stores null for both tracking and history.
               if (tracking2 != null) {
                  CommitRef3 upstream = tracking2.getUpstream();
                  CommitRef3 remote = tracking2.getRemote();
                  CommitRef3 ref = tracking2.getMerge();
                  GitFlowConfig flowConfig = info.getFlowConfig();
                  BisectState bisectState = BisectState.load(tr.getHandle());

                  final Path thisPath = info.getRootPath();
                  final int nesting = pathResolver.depthOf(thisPath);
                  final Repository4 target2 = heads.getRefStore();
                  history = TrackingGraph.build(upstream, ref, remote, (branchRef, config) -> {
                        // A null branch from TrackingGraph is resolved as HEAD, one level deeper
                        // than this repository's depth.
                        if (branchRef == null) {
                           branchRef = CommitRef3.HEAD;
                        }
                        return pathResolver.resolve(thisPath, branchRef, config, target2);
                     }, nesting + 1, target2, trackingConfig, loader,
                        flowConfig, bisectState, options, tr);
               }
               BranchStatusInfo statusInfo = BranchStatusInfo.fromSource(view, info.getFlowConfig(), tagGroupingConfig);

               SnapshotData result = new SnapshotData(generation, trackingConfig, tracking2, history, stashes, details2, details, statusInfo);
               // This put synchronizes on cache, like the reads above.
               synchronized (WorkTreeModel.this.cache) {
                  WorkTreeModel.this.cache.put(path, result);
               }
               return result;
            });
            // Stores execute's return value under the same key as the put inside the lambda, both
            // under the cache monitor, so the later put wins.
            synchronized (this.cache) {
               this.cache.put(path, cache);
            }
         }
      }
      catch (GitException e1) {
         // On failure, a reduced snapshot keeps the generation, CommitNet and commit cache, so the
         // next update still reuses them and counts up. The exception is then rethrown and
         // preparer is not called.
         synchronized (this.cache) {
            this.cache.put(path, new SnapshotData(generation, trackingConfig, null, null, null, null, details, null));
         }
         throw e1;
      }

      // Runs only after a full snapshot has been stored.
      this.preparer.prepare(info.getGitRepo(), tr);
   }

   /**
    * Runs git's index refresh for one root. Cancellation and executable errors are ignored, and
    * other Git errors become ChainedFailureBase.
    */
   private void forceIndexRefresh(RepositoryClientFactory clients, FsPath root) throws ChainedFailureBase
   {
      log.debug("Forcing index refresh");

      Path path;
      try {
         // A path that cannot be mapped fails before any client is created.
         path = getPathFor(root);
      }
      catch (InvalidFsPathException e) {
         throw new ChainedFailureBase(e);
      }
      // The client is closed even when refreshLfs throws.
      try (RepositoryClient gitRunner = clients.createClientEnvironment(new FilePath(path))) {
         try {
            StatusScanner2.refreshLfs(gitRunner.getRepository(), gitRunner);
         }
         catch (Cancellation | ExecutableException e) {
            // ignore
         }
         catch (GitException e) {
            throw new ChainedFailureBase(e);
         }
         log.debug(" Forced index refresh finished");
      }
   }

   private DirTreeView getCurrentState() {
      // Reads under lock, so callers see the most recently committed state.
      synchronized (this.lock) {
         return this.state;
      }
   }

   /**
    * Counts one per visited node plus that node's children. For example, a single root node with 4
    * children and no nested nodes gives 1 + 4 = 5. It also collects the entry of every clean node.
    * The assertions check that a node is clean exactly when it has no parent or a different part
    * than its parent, that children share their node's part, and that each part entry is added
    * only once.
    */
   private int applyState(DirTreeView newState) {
      Set<ScopedRepo> repositories = new HashSet<>();
      IntCounter entries = new IntCounter();

      newState.visit(FsPath.ROOT, WalkOrder.preOrder, (path, node, nodeParent, children, refs, order) -> {
         entries.increment();
         TreeNode4 part = ((RootVcsNode) Assertions.requireNotNull(node)).getPart();
         boolean shouldBePresent = ((RootVcsNode) node).isClean();
         Assertions.assertTrue(shouldBePresent == ((nodeParent == null) || (part != ((RootVcsNode) nodeParent).getPart())));
         entries.add(children.size());
         for (ReadOnlyVcsNode child : (List<ReadOnlyVcsNode>) children) {
            Assertions.assertTrue(child.getPart() == part);
         }
         if (shouldBePresent) {
            Assertions.assertTrue(repositories.add(part.getEntry()));
         }
         for (TreePathEntry entry : (Iterable<TreePathEntry>) refs) {
            RootVcsNode node1 = (RootVcsNode) Assertions.requireNotNull(entry.getNode());
            // A ref either starts its own repository part or stays in the current one.
            Assertions.assertTrue(node1.isClean() || node1.getPart() == part);
         }
         return WalkResult.continu;
      });

      synchronized (this.lock) {
         // The state and both key sets are swapped together under lock, so readers holding lock
         // never see a new state with old keys.
         this.state = newState;
         this.repositoryKeys.clear();
         this.repositoryKeys.addAll(repositories);
         this.nestedKeys.clear();
         this.nestedKeys.addAll(collectNestedKeys(newState));
      }

      // Runs after the swap and outside lock, and only does work when assertionsEnabled is set.
      verifyState(newState);
      return entries.getValue();
   }

   @NotNull
   private static Set<ScopedRepo> collectNestedKeys(DirTreeView state) {
      Set<ScopedRepo> nestedKeys1 = new HashSet<>();
      state.visit(FsPath.ROOT, WalkOrder.preOrder, (path, node, nodeParent, children, refs, order) -> {
         for (ReadOnlyVcsNode child : (List<ReadOnlyVcsNode>) children) {
            nestedKeys1.add(child.getDirectRange().getRepo());
         }
         return WalkResult.continu;
      });
      if (nestedKeys1 == null) {
         failNullArgument(33);
      }
      return nestedKeys1;
   }

   /**
    * Skipped unless assertionsEnabled. On entry to each node, it checks that every child's parent
    * path is the node's path. Each child but the last is compared with its successor: names must
    * be strictly increasing and its stamp no deeper than the node's. On the other callback, refs
    * get the same parent, stamp and ordering checks.
    */
   private void verifyState(DirTreeView newState) {
      if (!assertionsEnabled) {
         return;
      }

      newState.visit(FsPath.ROOT, WalkOrder.preAndPostOrder, (path, node, nodeParent, children, refs, when) -> {
         NestingLevel depth = ((RootVcsNode) Assertions.requireNotNull(node)).getTimestamp();
         // Every node stamp must be deeper than ROOT, since only nextVersion levels are used to
         // build nodes.
         Assertions.assertTrue(depth.isDeeperThan(NestingLevel.ROOT));

         if (when == WalkOrder.preOrder) {
            Assertions.requireNotNull(node);
            int count = children.size();
            for (int x = 0; x < count; x++) {
               ReadOnlyVcsNode sub = (ReadOnlyVcsNode) children.get(x);
               Assertions.assertTrue(sub.getPath2().requireParent().equals(path));
               if (x < count - 1) {
                  ReadOnlyVcsNode next = (ReadOnlyVcsNode) children.get(x + 1);
                  Assertions.assertTrue(sub.getPath2().getName().compareTo(next.getPath2().getName()) < 0);
                  Assertions.assertTrue(sub.getTimestamp().isNotDeeperThan(depth));
               }
            }
         }
         else {
            if (when != WalkOrder.preAndPostOrder) {
               // Any callback kind other than preOrder and preAndPostOrder ends here with
               // BugException.
               throw new BugException();
            }
            TreePathEntry previous = null;
            for (TreePathEntry next2 : (Iterable<TreePathEntry>) refs) {
               RootVcsNode jumpNode = (RootVcsNode) Assertions.requireNotNull(next2.getNode());
               Assertions.assertTrue(jumpNode.getPath2().requireParent().equals(path));
               Assertions.assertTrue(jumpNode.getTimestamp().isNotDeeperThan(depth));
               if (previous != null) {
                  RootVcsNode previousNode = (RootVcsNode) previous.getNode();
                  Assertions.assertTrue(previousNode.getPath2().getName().compareTo(jumpNode.getPath2().getName()) < 0);
               }
               previous = next2;
            }
         }

         return WalkResult.continu;
      });
   }

   /**
    * Calls onStateChanged for each copied listener before refreshLock is taken.
    */
   private static void fireBefore(boolean hierarchyChanged, WorkTreeModel model, List<RepositoryModelListener> listeners)
   {
      for (RepositoryModelListener listener: listeners) {
         listener.onStateChanged(model, hierarchyChanged);
      }
   }

   /**
    * Calls onStateReset for each copied listener while refreshLock is still held, after the new
    * state is committed.
    */
   private static void fireAfter(boolean hierarchyChanged, @NotNull WorkTreeModel model, List<RepositoryModelListener> listeners)
   {
      if (model == null) {
         failNullArgument(34);
      }
      for (RepositoryModelListener listener: listeners) {
         listener.onStateReset(model, hierarchyChanged);
      }
   }

   /**
    * The task asks each listener for a Performer and does nothing when none returns one. Each
    * performer walks the pending, uncommitted view. Missing nodes and nodes stamped no deeper than
    * the barrier are skipped with their subtrees, and refs without nodes are dropped. Each walk
    * reports newVersion, which applyStateRefresh fills with the level from before the pass.
    */
   private static TreeChangeListener createRefreshTask(@NotNull DirTree tree, @NotNull NestingLevel newVersion, boolean hierarchyChanged, @NotNull WorkTreeModel model,
      List<RepositoryModelListener> listeners)
   {
      if (tree == null) {
         failNullArgument(35);
      }
      if (newVersion == null) {
         failNullArgument(36);
      }
      if (model == null) {
         failNullArgument(37);
      }
      return () -> {
         List<Performer> performers = null;
         for (RepositoryModelListener listener: listeners) {
            Performer performer = listener.createAction(model, hierarchyChanged);
            if (performer == null) {
               continue;
            }
            if (performers == null) {
               performers = new ArrayList<>();
            }
            performers.add(performer);
         }
         if (performers == null) {
            return;
         }
         // The pending view shows what the enumerator has written so far, before applyState
         // commits it.
         DirTreeView state4 = tree.viewPending();
         for (Performer performer: performers) {
            performer.perform((path, action, barrierVersion) -> {
               state4.visit(path, WalkOrder.preOrder, (path2, node, nodeParent, children, refs, order) -> {
                  if (node == null) {
                     return WalkResult.skipChildren;
                  }
                  if (((RootVcsNode) node).getTimestamp().isNotDeeperThan(barrierVersion)) {
                     return WalkResult.skipChildren;
                  }
                  List<RootVcsNode> refs2 = new ArrayList<>();
                  for (TreePathEntry entry : (Iterable<TreePathEntry>) refs) {
                     RootVcsNode refNode = (RootVcsNode) entry.getNode();
                     if (refNode != null) {
                        refs2.add(refNode);
                     }
                  }
                  return action.visit((RootVcsNode) Assertions.requireNotNull(node), children, refs2, (RootVcsNode) nodeParent) ? WalkResult.continu : WalkResult.skipChildren;
               });
               return newVersion;
            });
         }
      };
   }

   /**
    * Returns oldState unchanged when it is clean, its part belongs to root, and no entry was
    * given; for example, a clean node for "a/b" with a part for "a/b" keeps its older stamp.
    * Otherwise it builds a new part, linked to the parent part when oldCtx is given. The node is
    * marked MISSING when the entry's validity is MISSING and TRACKED otherwise, and is stamped
    * with newVersion.
    */
   @NotNull
   private static DefaultVcsNode createContext(FsPath root, ConfigContext o, @Nullable DefaultVcsNode oldState, @Nullable DefaultVcsNode oldCtx, @NotNull WorkTreeModel model,
         @Nullable ScopedRepo entity, @NotNull NestingLevel newVersion)
   {
      if (model == null) {
         failNullArgument(38);
      }
      if (newVersion == null) {
         failNullArgument(39);
      }

      // reuse the existing node if it is still valid and no new entry was given
      if ((oldState != null) && oldState.isClean() && oldState.getPart().getObjectId().equals(root) && (entity == null))
      {
         if (oldState == null) {
            failNullArgument(40);
         }
         return oldState;
      }

      if (entity == null) {
         // Without a given entry, a new one is created from root resolved against the repository
         // directory.
         entity = ScopedRepo.create(FsPath.resolveChecked(model.getRepositoryDirectory(), root), root, model, o);
      }

      TreeNode4 part4 = (oldCtx != null) ? oldCtx.getPart() : null;
      TreeNode4 part = new TreeNode4(root, part4, model, entity);

      boolean emptyTree = ((entity.getValidity() == ValidityStatus.MISSING));
      FileStatus fileStatus = (emptyTree) ? FileStatus.MISSING : FileStatus.TRACKED;

      DefaultVcsNode created = new DefaultVcsNode(root, FsPath.ROOT, FsPath.ROOT, root, part, fileStatus,
            Reachability.NONE, Reachability.NONE, false, newVersion);

      if (created == null) {
         failNullArgument(41);
      }
      return created;
   }

   private static boolean isRefreshable(FsPath root, DirTree tree)
   {
      // The top-level repository can always be refreshed. A nested root needs a file entry in the
      // tree that passes isValid; a missing entry returns false.
      if (root.isRoot()) {
         return true;
      }
      ReferenceEntry parentData = (ReferenceEntry) tree.findFile(root);
      if (parentData == null) {
         return false;
      }
      return isValid(parentData);
   }

   private static boolean isValid(ReferenceEntry parentData)
   {
      // The working tree status must be unchanged or modified, and the index must not mark the
      // entry REMOVED.
      if (!WorkingTreeStatus.isUnchangedOrModified(parentData.getStatus())) {
         return false;
      }
      if (parentData.getKeyRef() == IndexStatus.REMOVED) {
         return false;
      }
      return true;
   }

   /**
    * Walks from root. A nested clean node is added and not entered. Every other visited node
    * removes its own path and adds the original paths of its children that have a status. The
    * result is sorted by the hierarchy comparator, so the work list visits parents before their
    * descendants.
    */
   private static List<FsPath> collectChildren(FsPath root, DirTree tree)
   {
      Set<FsPath> children = new HashSet<>();
      tree.visit(root, WalkOrder.preOrder, (path, node, nodeParent, children2, refs, order) -> {
         if (!path.equals(root) && (node != null) && ((RootVcsNode) node).isClean()) {
            children.add(node.getPath2());
            return WalkResult.skipChildren;
         }
         children.remove(Assertions.requireNotNull(node).getPath2());
         for (ReferenceEntry entry : (List<ReferenceEntry>) children2) {
            if (entry.getStatus() == null) {
               continue;
            }
            children.add(entry.getOriginalPath());
         }
         return WalkResult.continu;
      });
      return CollectionUtils.sortedCopy(children, FsPathComparator.hierarchy);
   }

   /**
    * Within skipper's subtree, subNodes counts nested clean nodes, which are not entered, and
    * allNodes sums the child counts of the nodes that are entered. For example, a root with 5
    * children and one nested clean node gives allNodes 5 and subNodes 1.
    */
   @NotNull
   private static ChangeRange createSummary(@NotNull final FsPath skipper, @NotNull final DirTreeView newState, @NotNull final ScanSettings summary)
   {
      if (skipper == null) {
         failNullArgument(42);
      }
      if (newState == null) {
         failNullArgument(43);
      }
      if (summary == null) {
         failNullArgument(44);
      }
      IntCounter subNodes = new IntCounter(0);
      IntCounter allNodes = new IntCounter(0);
      newState.visit(skipper, WalkOrder.preOrder, (walkedPath, node, nodeParent, children, refs, order) -> {
         if (!Objects.equals(walkedPath, skipper) && (node != null) && ((RootVcsNode) node).isClean()) {
            subNodes.increment();
            return WalkResult.skipChildren;
         }
         allNodes.add(children.size());
         return WalkResult.continu;
      });
      return new ChangeRange(allNodes.getValue(), subNodes.getValue(), null, summary);
   }

   /**
    * Ids 20, 25, 26, 27, 33, 40 and 41 throw IllegalStateException saying a method returned null.
    * All other ids throw IllegalArgumentException naming the parameter position. For example, id
    * 31 reports position 7, and ids without a listed position, such as 0 or 15, report 0.
    */
   private static void failNullArgument(int argId)
   {
      String message;
      switch (argId) {
         case 20:
         case 25:
         case 26:
         case 27:
         case 33:
         case 40:
         case 41:
            message = "@NotNull method must not return null";
            break;
         default:
            message = "Argument %s for @NotNull parameter must not be null";
      }
      Object[] args;
      switch (argId) {
         case 20:
         case 25:
         case 26:
         case 27:
         case 33:
         case 40:
         case 41:
            args = new Object[0];
            break;
         default:
            args = new Object[1];
      }
      switch (argId) {
         case 1:
         case 8:
         case 14:
         case 16:
         case 23:
         case 29:
         case 34:
         case 36:
         case 43:
            args[0] = "1";
            break;
         case 2:
         case 9:
         case 24:
         case 30:
         case 32:
         case 44:
            args[0] = "2";
            break;
         case 3:
         case 10:
         case 17:
         case 37:
            args[0] = "3";
            break;
         case 4:
         case 11:
         case 38:
            args[0] = "4";
            break;
         case 5:
         case 12:
         case 18:
            args[0] = "5";
            break;
         case 6:
         case 13:
         case 39:
            args[0] = "6";
            break;
         case 20:
         case 25:
         case 26:
         case 27:
         case 33:
         case 40:
         case 41:
            break;
         case 31:
            args[0] = "7";
            break;
         default:
            args[0] = "0";
      }

      String text = String.format(message, args);
      RuntimeException exception;
      switch (argId) {
         case 20:
         case 25:
         case 26:
         case 27:
         case 33:
         case 40:
         case 41:
            exception = new IllegalStateException(text);
            break;
         default:
            exception = new IllegalArgumentException(text);
      }

      throw exception;
   }
}

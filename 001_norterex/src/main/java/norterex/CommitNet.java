/*
 * Keeps an incrementally updated commit graph for one repository and derives per-branch tracking
 * status (ahead/behind counts, merge and divergence refs), a head-versus-upstream summary and
 * per-prefix subtree state from it. updateWith drives everything. It gathers root commits from
 * refs, loads them into the node cache through buildNet, and rebuilds from scratch when the cache
 * identity, the commit count or the subtree walker changes. It then runs four calculators over the
 * cache in one session and hands the result to the NetUpdater. The calculators, the ref and node
 * sets and the results are shared mutable state, guarded by the instance monitor.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitNet {
	private static final Logger2 log = Log.getLogger(
		"norterex.commitnet");
	private static final Logger2 statisticsLog = Log.getLogger(
		"norterex.statistics.commitnet");
	/**
	 * Read once per updateWith call, so the whole update sees one value for the mirror-remote
	 * option even if the setting changes meanwhile.
	 */
	private static final BooleanProperty settings = new IgnoreMirrorRemotesProp();

	@NotNull private final NetUpdater updater;
	/**
	 * Accumulated root commits across updates; cleared only by reset, so commits from earlier
	 * calls stay in later walks.
	 */
	private final Set netNodes;
	/**
	 * Keyed by branch ref; rebuilt by collectRoots and given a BranchTrackingStatus by
	 * buildRefInfos.
	 */
	final Map refInfos;

	/**
	 * Cumulative work counters; updateWith copies them before a run and subtracts afterwards to
	 * log only that run's share.
	 */
	final CounterSnapshot counters;

	NodeCacheDelegate view;
	ReachabilityTracker reachability;
	DivergenceCalculator divergence;
	MergeWalker headWalk;
	RepoContext4 refs;
	SubtreeWalker currentState;
	Set extraRefs;
	SubtreeCollector subtrees;
	Map subtreeInfos;
	@Nullable RefSummary summary;

	/**
	 * Node cache instance and total commit count seen at the last update; lastVersion stays null
	 * until the first walk completes, which keeps the first update from counting as a rebuild.
	 */
	private Object lastKey;
	private BigInteger lastVersion;
	private boolean enabled;

	public static boolean isEnabled() {
		return settings.getValueSynchronized();
	}

	/**
	 * Shows an initialization message first when the cache reports itself stale, then loads the
	 * given ids and their history into the cache and returns the query statistics.
	 */
	public static UpdateStats buildNet(
		@NotNull NodeCacheDelegate view, @NotNull Collection ids,
		@NotNull RepositoryProvider2 provider, @NotNull BooleanFlag cancel,
		@NotNull CommitProgressListener progress, @NotNull TextSink sink) throws GitException {
		if (view.getCache().checkStale()) {
			sink.setText(UiStrings.ellipsize("Initializing Log-Cache"));
		}

		return view.query(ids, provider, cancel, progress);
	}

	public CommitNet(@NotNull NetUpdater updater) {
		this.netNodes = new HashSet();
		this.refInfos = new HashMap();
		this.counters = new CounterSnapshot();
		this.refs = RepoContext4.createEmpty();
		this.extraRefs = Collections.emptySet();
		this.subtreeInfos = new HashMap();
		this.enabled = true;
		this.updater = updater;
		this.reachability = ReachabilityTracker.resetCache();
		this.divergence = DivergenceCalculator.create();
		this.headWalk = MergeWalker.create();
		this.subtrees = SubtreeCollector.create();
		// reset must come after the calculators are created, because it builds its replacements by
		// copying the current ones.
		this.reset();
	}

	public synchronized boolean isDisabled() {
		return !this.enabled;
	}

	public synchronized boolean hasView() {
		return this.view != null;
	}

	/**
	 * Needs a view, which only updateWith assigns; hasView reports whether it exists. The task
	 * result crosses out of the submit callback through a holder and is returned with an unchecked
	 * cast to T.
	 */
	public synchronized <T> T execute(@NotNull NetTask task) throws GitException {
		DisplayManager.checkNotSwtThread();
		final ObjectHolder holder = new ObjectHolder();
		this.view.submit(session -> holder.swapValue(task.run(new CommitNetView(this, session, view, currentState))));
		return (T) holder.getValue();
	}

	/**
	 * When the requested walker equals the current one, the existing instance is reused, so equal
	 * walkers are always the same object; updateWith asserts this and treats a different instance
	 * as a changed state that forces a rebuild.
	 */
	public synchronized NodeCacheDelegate createView(@NotNull NodeCache cache, @NotNull SubtreeWalker walk) {
		if (this.currentState.equals(walk)) {
			walk = this.currentState;
		}

		return new NodeCacheDelegate(cache, walk);
	}

	/**
	 * Convenience form of updateWith with a fresh, unset cancel flag.
	 */
	public synchronized void update(
		@NotNull RepoContext4 repo, @NotNull Set extra, boolean force,
		@NotNull NodeCacheDelegate view, @NotNull RepositoryProvider2 provider,
		@NotNull SubtreeCache cache, @NotNull CommitProgressListener progress,
		@NotNull TextSink sink) throws GitException {
		this.updateWith(repo, extra, force, view, provider, cache, new BooleanFlag(), progress, sink);
	}

	public synchronized void updateWith(
		@NotNull RepoContext4 repo, @NotNull Set extra, boolean force,
		@NotNull NodeCacheDelegate view, @NotNull RepositoryProvider2 provider,
		@NotNull SubtreeCache cache, BooleanFlag cancel,
		@NotNull CommitProgressListener progress, @NotNull TextSink sink) throws GitException {
		// Commit-net work is kept off the SWT UI thread because it loads and walks the whole
		// commit graph.
		DisplayManager.checkNotSwtThread();

		Assertions.assertTrue(!extra.contains(null));

		final Stopwatch timer = new Stopwatch();
		boolean ignoreMirrorRemotes = settings.getValueSynchronized();
		this.view = view;
		final Repository4 store = repo.getRefStore();
		CommitRef3 head = store.getBranch(false);
		// extraRefs is copied first because reset leaves it as the immutable empty set, which
		// would reject addAll.
		this.extraRefs = new HashSet(this.extraRefs);
		final GitRepository repository = provider.getRepository();
		if (head != null) {
			this.extraRefs.addAll(GitRepository.collectRefTargets(head, repository));
		}

		repository.flushState();
		Set roots = new HashSet(store.getIds());
		roots.addAll(extra);
		// With force, previously collected head-target refs are walked again as roots, in addition
		// to the current ref ids and the caller's extra ids.
		if (force) {
			roots.addAll(this.extraRefs);
		}

		this.netNodes.addAll(roots);
		CounterSnapshot delta = this.counters.copy();
		final BooleanFlag flag = new BooleanFlag(false);
		final ObjectHolder headHolder = new ObjectHolder();
		// Holders let the lambdas below report timings and statistics to the code after
		// runExclusive, since captured locals must be effectively final.
		final ObjectHolder goneReflogTime = new ObjectHolder(0L);
		final ObjectHolder updateCacheTime = new ObjectHolder(0L);
		final ObjectHolder walkTime = new ObjectHolder(0L);
		final ObjectHolder updateStats = new ObjectHolder((Object)null);
		final ObjectHolder walkCounts = new ObjectHolder((Object)null);

		try {
			view.runExclusive(() -> {
				timer.lap();
				SubtreeWalker newState = view.getStore();

				Assertions.assertTrue(!currentState.equals(newState) || newState == currentState);

				NodeCache cacheStore = view.getCache();
				Set subRoots = cache.getSubtreeCommits();
				// The cache is loaded from the union of accumulated nodes, extra refs and the
				// subtree roots known before detection; subRoots is kept to spot new roots later.
				updateStats.swapValue(CommitNet.buildNet(view, CollectionUtils.union(new Collection[]{netNodes, extraRefs, subRoots}), provider, cancel, progress, sink));
				UpdateStats stats = Assertions.requireNotNull((UpdateStats)updateStats.getValue());
				BigInteger totalCount = stats.getTotalCount();
				// A changed node cache, commit count or shallow state invalidates everything computed so far.
				boolean rebuild = enabled && (cacheStore != lastKey || !Objects.equals(totalCount, lastVersion));
				// Rebuild is flagged only after at least one earlier walk, and also when the
				// subtree walker instance has changed; reset then clears netNodes, so this run's
				// roots are added back.
				flag.setValue(lastVersion != null && (rebuild || newState != currentState));
				if (flag.getValue()) {
					log.warn("Rebuilding Commit Net for " + view.getCacheDir());
					counters.extra++;
					reset();
					netNodes.addAll(roots);
				}

				goneReflogTime.swapValue(timer.lap());
				if (cache.isEmpty()) {
					sink.setText(UiStrings.ellipsize("Initializing Subtree-Cache"));
				}

				ObjectSetWalker walker = ObjectSetWalker.createFrom(netNodes, view);
				// Subtree detection can find new subtree commits. If any are absent from the node
				// cache, buildNet runs a second time so the walk below can reach them.
				cache.detectSubtrees(netNodes, provider, walker);
				Set newRoots = cache.getSubtreeCommits();
				if (!subRoots.containsAll(newRoots)) {
					final BooleanFlag found = new BooleanFlag(false);
					view.submit(session -> {
						for (Sha1Digest newRoot : (Set<Sha1Digest>)newRoots) {
							found.setValue(found.getValue() || session.findNode(newRoot) == null);
						}
					});
					if (found.getValue()) {
						log.warn("Re-updating node cache due to new subtree roots " + view.getCacheDir());
						CommitNet.buildNet(view, CollectionUtils.union(new Collection[]{netNodes, extraRefs, newRoots}), provider, cancel, progress, sink);
					}
				}

				updateCacheTime.swapValue(timer.lap());
				view.submit(session -> {
					// Snapshot of cache identity and commit count that the next call compares
					// against to decide on a rebuild.
					this.lastKey = cacheStore;
					this.lastVersion = totalCount;
					this.refs = repo;
					this.currentState = newState;
					RemoteConfig remotes = repo.getGraph();
					NodeIndexRange source = view.getRoot();
					// The branch list must be built before divergence.init, which takes the
					// divergence pairs that collectRoots gathers.
					List branchRoots = this.collectRoots();
					reachability.setTarget(CommitNet.buildSets(store, remotes, extra, ignoreMirrorRemotes), session, source);
					divergence.init(branchRoots, session, source);
					Pair2 refs = getHeadRefs();
					headWalk.init((Sha1Digest)refs.first, (Sha1Digest)refs.second, source);
					subtrees.collectSubtrees(session, source, cache, roots);
					// The reader walks all accumulated nodes once, driving all four calculators
					// initialised above; each is finished only after this walk, and its counters
					// are then copied into the shared snapshot.
					walkCounts.swapValue(view.createReader(netNodes, new RevisionWalkFilter(this)));
					reachability.finish(view);
					divergence.finish();
					headWalk.verify();
					subtrees.finish();
					counters.removes = reachability.getKey();
					counters.changes = divergence.getVisitCount();
					counters.renames = headWalk.getSteps();
					counters.copies = subtrees.getVersion();
					Sha1Digest headValue = repo.getHeadValue();
					headHolder.swapValue(headValue != null ? session.findNode(headValue) : null);
					// Runs after divergence.finish because ahead/behind counts are read from the
					// finished divergence pairs.
					this.buildRefInfos();
					summary = CommitNet.buildSummary(headWalk, source, view);
					subtreeInfos = CommitNet.buildSubtreeInfos(subtrees, (CommitNode3)headHolder.getValue());
					walkTime.swapValue(timer.lap());
				});
			});
		} catch (MissingNodeException ex) {
			// A commit missing from the object store becomes a GitException naming the commit
			// (abbreviated and full id) and the repository path.
			CommitNode3 node = ex.getNode();
			throw new GitException("Missing commit " + ObjectIds.abbreviate(node.getId()), "NorteRex has failed to look up commit " + node.getId().toHexString() + " in repository:\n\n" + provider.getRepository().getWorkTreeOrGitDir() + "\n\nThis usually indicates that your .git-admin area is slighly inconsistent and may be a result of shallowing/unshallowing your clone or problems in combination with partial clones.\n\nThe easiest way to resolve this is to create a fresh clone of your repository. If you encounter this problem frequently, please let us know at " + GitUser.getCommitterName() + ".");
		}

		try {
			this.updater.update(this.netNodes, repo.getGraph(), provider, view, this);
		} catch (GitException ex) {
			// A failed updater call discards all accumulated state, so the next update starts from
			// an empty net.
			this.reset();
			throw ex;
		}

		// Difference between the counters after this run and the copy taken at its start, so the
		// log reports only this update's work.
		CounterSnapshot deltaCounts = this.counters.minus(delta);
		long updateReflogTime = timer.lap();
		UpdateStats nodeStats = (UpdateStats)updateStats.getNonNullValue();
		UpdateCounts walkStats = (UpdateCounts)walkCounts.getNonNullValue();
		Stopwatch.logElapsed(timer.elapsed(), "building Commit Net for " + view.getCacheDir() + ": " + store.getRefNames().size() + " refs, " + goneReflogTime.getValue() + "ms nodes update [" + nodeStats.getRootCount() + " loaded, " + nodeStats.getCommitCount() + " processed, " + view.getStore().size() + " shallow commits], " + updateCacheTime.getValue() + "ms subtreecache update, " + walkTime.getValue() + "ms walk of " + deltaCounts.adds + " nodes [" + walkStats.getRootCount() + " loaded, " + walkStats.getCommitCount() + " processed] for calculations [" + deltaCounts.changes + " divergences, " + deltaCounts.removes + " reachability, " + deltaCounts.renames + " head walk, " + deltaCounts.copies + " subtrees" + (flag.getValue() ? ", rebuild" : "") + "], " + updateReflogTime + "ms reflog", statisticsLog);
		if (statisticsLog.isDebugEnabled()) {
			statisticsLog.debug("  Reachability: " + this.reachability.isCached() + " allocated cells, " + this.reachability.getKey() + " processed nodes overall");
			statisticsLog.debug("  Divergence  : " + this.divergence.getNodeCount() + " allocated cells, " + this.divergence.getVisitCount() + " processed nodes overall");
			statisticsLog.debug("  Head walk   : " + this.headWalk.getCacheSize() + " allocated cells, " + this.headWalk.getSteps() + " processed nodes overall");
			statisticsLog.debug("  Subtrees    : " + this.subtrees.getFlagCount() + " allocated cells, " + this.subtrees.getVersion() + " processed nodes overall");
		}
	}

	public synchronized int getNodeCount() {
		return this.view.getCache().getSizeLocked();
	}

	/**
	 * Calculators are replaced by copies rather than cleared, and refs, extra refs and the walker
	 * are emptied. lastKey and lastVersion are kept, so the comparison on the next update still
	 * refers to the last walk.
	 */
	private void reset() {
		this.netNodes.clear();
		this.refInfos.clear();
		this.currentState = SubtreeWalker.forSubtrees(Collections.emptySet());
		this.reachability = ReachabilityTracker.copy(this.reachability);
		this.divergence = DivergenceCalculator.copy(this.divergence);
		this.headWalk = MergeWalker.copy(this.headWalk);
		this.subtrees = SubtreeCollector.copyOf(this.subtrees);
		this.refs = RepoContext4.createEmpty();
		this.extraRefs = Collections.emptySet();
	}

	@NotNull
	private List collectRoots() {
		List roots = new ArrayList();
		Iterator refIt = this.refs.getRefs().iterator();

		while(refIt.hasNext()) {
			CommitRef3 ref = (CommitRef3)refIt.next();
			if (ref.isBranch()) {
				roots.add(ref);
			}
		}

		Collections.sort(roots, FullNameComparator.INSTANCE);
		List result = new ArrayList();
		Iterator rootIt = roots.iterator();

		while(rootIt.hasNext()) {
			CommitRef3 rootRef = (CommitRef3)rootIt.next();
			NetEntry entry = createRefInfo(rootRef, this.refs, true, true);
			if (entry == null) {
				this.refInfos.remove(rootRef);
			} else {
				NetEntry oldEntry = (NetEntry)this.refInfos.get(rootRef);
				if (oldEntry != null && oldEntry.equals(entry)) {
					entry = oldEntry;
				} else {
					this.refInfos.put(rootRef, entry);
					entry.branchStatus = null;
				}

				if (entry.pair != null) {
					result.add(entry.pair);
				}
			}
		}

		return result;
	}

	@NotNull
	private Pair2 getHeadRefs() {
		NetEntry entry = (NetEntry)this.refInfos.get(this.refs.getHead());
		return entry == null ? new Pair2((Object)null, (Object)null) : new Pair2(entry.refValue, entry.targetValue);
	}

	/**
	 * If the entry's remote ref is a branch it is the merge ref and there is no divergence point;
	 * otherwise it is the divergence point and also the merge ref only when isMerge is set.
	 * Branches without a divergence pair report 0 ahead and 0 behind.
	 */
	private void buildRefInfos() {
		Iterator refIt = this.refInfos.keySet().iterator();

		while(refIt.hasNext()) {
			CommitRef3 ref = (CommitRef3)refIt.next();
			NetEntry entry = (NetEntry)this.refInfos.get(ref);
			DivergencePair pair = entry.pair != null ? this.divergence.getPair(entry.pair) : null;
			Sha1Digest value = entry.refValue;
			CommitRef3 remoteRef = entry.parentId;
			Sha1Digest remoteValue = entry.targetValue;
			CommitRef3 divergenceRef = entry.mergeId;
			CommitRef3 mergeRef;
			CommitRef3 divergencePointRef;
			if (remoteRef != null && remoteRef.isBranch()) {
				mergeRef = remoteRef;
				divergencePointRef = null;
			} else {
				mergeRef = entry.isMerge ? remoteRef : null;
				divergencePointRef = remoteRef;
			}

			int ahead = pair != null ? pair.getCount(true) : 0;
			int behind = pair != null ? pair.getCount(false) : 0;
			entry.branchStatus = new BranchTrackingStatus(ref, mergeRef, divergencePointRef, ahead, behind, divergenceRef, remoteValue);
		}

	}

	@Nullable
	private static RefSummary buildSummary(@NotNull MergeWalker headWalk, @NotNull NodeIndexRange source, @NotNull CommitParentProvider view) throws GitException {
		CommitNode3 local = headWalk.getLocalFound();
		CommitNode3 remote = headWalk.getRemoteFound();
		if (local != null && remote != null) {
			List localNodes = headWalk.getLocalNodes();
			List remoteNodes = headWalk.getRemoteNodes();
			List localIds = (List)localNodes.stream().map((m) -> {
				return ((CommitNode3)m).getId();
			}).collect(Collectors.toList());
			List remoteIds = (List)remoteNodes.stream().map((m) -> {
				return ((CommitNode3)m).getId();
			}).collect(Collectors.toList());
			Set pickNodes = new HashSet();
			collectMissing(remote, localNodes, view, source, pickNodes);
			collectMissing(local, remoteNodes, view, source, pickNodes);
			return new RefSummary(new HashSet(localIds), new HashSet(remoteIds), pickNodes, local.getId(), remote.getId());
		} else {
			return null;
		}
	}

	/**
	 * Marks seeds linked to root through parents in the same list, scanning from the last seed to
	 * the first. Example: root R and seeds [C, B, A] with parents A→R, B→A, C→B are all marked in
	 * that order, so none is added. A seed D whose parent is X, outside root and the marked seeds,
	 * ends up in result.
	 */
	private static void collectMissing(
		@NotNull CommitNode3 root, @NotNull List seedNodes,
		@NotNull CommitParentProvider view, @NotNull NodeIndexRange source, @NotNull Set result) throws GitException {
		final NodeBitSet seen = new NodeBitSet(source);
		seen.add(root);
		int i = seedNodes.size() - 1;

		while(i >= 0) {
			CommitNode3 seed = (CommitNode3)seedNodes.get(i);
			// Stops at the first parent already marked and marks the seed, so seeds later in the
			// list must be processed first for marks to spread toward the front.
			view.forEachParent(seed, (node, idx, max) -> {
				if (seen.contains(node)) {
					seen.add(seed);
					return false;
				} else {
					return true;
				}
			});
			--i;
		}

		for(i = seedNodes.size() - 1; i >= 0; --i) {
			CommitNode3 seed = (CommitNode3)seedNodes.get(i);
			if (!seen.contains(seed)) {
				result.add(seed.getId());
			}
		}

	}

	@Nullable
	private static NetEntry createRefInfo(
		@NotNull CommitRef3 ref, @NotNull RepoContext4 repo,
		boolean remote, boolean nullable) {
		if (!ref.isBranch()) {
			return null;
		} else {
			Sha1Digest value = repo.lookupValue(ref);
			if (value == null) {
				return null;
			} else {
				RefLink link = repo.getRefEntry(ref);
				CommitRef3 divergenceRef = link != null ? link.getOldRef() : null;
				CommitRef3 divergencePointRef;
				if (divergenceRef != null && divergenceRef.isBranch()) {
					if (!remote) {
						return null;
					} else {
						Sha1Digest upstreamValue = repo.lookupValue(divergenceRef);
						return upstreamValue == null ? null : new NetEntry(ref, divergenceRef, true, (CommitRef3)null, value, upstreamValue, (Sha1Digest)null);
					}
				} else {
					divergencePointRef = divergenceRef;
					if (divergenceRef == null) {
						divergencePointRef = repo.findRef(ref, (Textual)null, false);
					}

					if (divergencePointRef == null && !nullable) {
						return null;
					} else {
						Sha1Digest remoteValue = divergencePointRef != null ? repo.lookupValue(divergencePointRef) : null;
						Pair cs = repo.findRefWithOptions(ref, (Textual)null, false, false);
						List other = cs != null ? (List)cs.first : Collections.emptyList();
						// The first of the refs found with options, if any, serves as the merge
						// ref.
						CommitRef3 mergeRef = other.size() > 0 ? (CommitRef3)other.getFirst() : null;
						Sha1Digest mergeValue = mergeRef != null ? repo.lookupValue(mergeRef) : null;
						return new NetEntry(ref, divergencePointRef, divergenceRef != null, mergeRef, value, remoteValue, mergeValue);
					}
				}
			}
		}
	}

	/**
	 * Always contains PrefixSource.EMPTY. For each other source it records which of its prefixes
	 * exist as subtrees at head, an empty found set and a null id when there is no head.
	 */
	private static Map buildSubtreeInfos(@NotNull SubtreeCollector collector, @Nullable CommitNode3 head) {
		Map result = new HashMap();
		result.put(PrefixSource.EMPTY, BranchState2.EMPTY);
		Iterator sourceIt = collector.getPrefixes().iterator();

		while(sourceIt.hasNext()) {
			PrefixSource source = (PrefixSource)sourceIt.next();
			Set prefixes = source.getPrefixes();
			Set found = new HashSet();
			if (head != null) {
				Iterator prefixIt = prefixes.iterator();

				while(prefixIt.hasNext()) {
					FsPath prefix = (FsPath)prefixIt.next();
					if (collector.hasSubtree(head, prefix)) {
						found.add(prefix);
					}
				}
			}

			result.put(source, new BranchState2(prefixes, found, head != null ? head.getId() : null));
		}

		return result;
	}

	/**
	 * Splits ref tips into walk targets (the extra ids plus ids of refs that are kept) and skipped
	 * ids; both sets hold commit ids, not refs.
	 */
	private static TipSet buildSets(
		@NotNull Repository4 repo, @NotNull RemoteConfig remoteConfig,
		@NotNull Set extra, boolean ignoreMirrorRemotes) {
		Set targets = new HashSet(extra);
		Set skips = new HashSet();
		Iterator refIt = repo.getRefNames().iterator();

		while(refIt.hasNext()) {
			CommitRef3 ref = (CommitRef3)refIt.next();
			if (isSkippedRef(ref, false, true, true, remoteConfig, ignoreMirrorRemotes)) {
				skips.add(repo.getId(ref));
			} else {
				targets.add(repo.getId(ref));
			}
		}

		return new TipSet(targets, skips);
	}

	/**
	 * As called from buildSets, a ref with a remote is skipped unless mirror remotes are ignored
	 * and its remote is configured and pruned. A ref that passes that check, or has no remote, is
	 * skipped only when it is a tag.
	 */
	private static boolean isSkippedRef(
		CommitRef3 ref, boolean filter, boolean checkRemote,
		boolean ignoreDiff, @NotNull RemoteConfig tags,
		boolean remote) {
		if (filter && ref.isBranch()) {
			return true;
		} else if (checkRemote && ref.hasRemote()) {
			if (!remote) {
				return true;
			}

			RefName repo = ref.getRemote();
			if (repo == null) {
				return true;
			}

			Remote entry = tags.findRemote(repo);
			if (entry == null || !entry.isPruned()) {
				return true;
			}

			log.debug(() -> {
				return "Ignoring mirror ref " + ref;
			});
		}

		return ignoreDiff && ref.isTag();
	}
}

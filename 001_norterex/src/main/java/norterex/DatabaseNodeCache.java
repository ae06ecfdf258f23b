/*
 * Keeps a commit graph in an on-disk node file cache under the repository's norterex/logcache
 * directory and adds newly reachable commits to it. openCache opens the file cache, reusing the
 * loaded instance while nodes.uuid is unchanged and the cache reports itself up to date. save,
 * isStale, walkRoots and updateNodes call it first, while getSize and getGraphData rely on a cache
 * already opened. updateNodes reads new commits breadth-first towards their parents, orders them
 * parents-before-children by commit time, gives them increasing topological indexes after the
 * current maximum, then appends and writes them. A CacheModifiedException during an update drops
 * the open cache and retries.
 */
package norterex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DatabaseNodeCache extends NodeCache {
	private final Path directory;
	private final boolean testMode;

	/**
	 * Recreated on each fresh open of the file cache; supplies further root ids that updateNodes
	 * adds when they are not cached yet.
	 */
	private ReflogRootsCollector extraRoots;

	@Nullable private CommitNodeFileCache cache;

	/**
	 * Root ids passed to updateNodes since the cache was opened; reset together with cache and
	 * returned in UpdateStats.
	 */
	private @Nullable Set cachedRoots;
	/**
	 * Incremented only when a new file cache instance is created, not when the loaded one is
	 * reused; reported in UpdateStats.
	 */
	private int openCount;
	/**
	 * Contents of nodes.uuid at the last open; different contents force a new cache instead of
	 * reusing the loaded one.
	 */
	private byte[] uuidBytes;

	@NotNull
	public static Path resolveCacheDir(Path dir, boolean isTest) {
		Path paramPath;
		if (isTest) {
			paramPath = dir.resolve("norterex/logcache.test");
			return paramPath;
		} else {
			paramPath = dir.resolve("norterex/logcache");
			return paramPath;
		}
	}

	public DatabaseNodeCache(Path dir, boolean isTest) {
		super(CacheKind.DB, dir);
		directory = dir;
		testMode = isTest;
	}

	@Override
	protected void save(SubtreeWalker treeWalker, QueryTask callback) throws IOException, GitException {
		CommitNodeFileCache nodeCache = openCache();
		callback.run(new SaveTask(this, treeWalker, nodeCache));
	}

	@Override
	protected boolean isStale() throws IOException {
		CommitNodeFileCache nodeCache = openCache();
		// An empty cache counts as stale, including one just recreated after a failed load.
		return nodeCache.getNodeCount() == 0;
	}

	@Override
	protected int getSize() {
		return Assertions.requireNotNull(cache).getNodeCount();
	}

	@Override
	@NotNull
	protected NodeIndexRange getGraphData() {
		// The range runs from index 0 to the highest topological index assigned so far.
		return new NodeIndexRange(0, Assertions.requireNotNull(cache).getMaxTopoIndex());
	}

	@Override
	@NotNull
	protected UpdateCounts walkRoots(
			@NotNull Collection roots, @NotNull NodeProcessor callback, @NotNull SubtreeWalker treeWalker)
			throws GitException {
		CommitNodeFileCache nodeCache;
		try {
			nodeCache = openCache();
		} catch (IOException e) {
			throw new GitException(e);
		}
		return walkGenerations(roots, callback, treeWalker, nodeCache);
	}

	@Override
	@NotNull
	protected UpdateStats updateNodes(
			@NotNull Collection roots,
			@NotNull RepositoryProvider2 repositoryProvider,
			@NotNull BooleanFlag needsFormatting,
			@NotNull CommitProgressListener progressListener,
			boolean logNewRoots)
			throws GitException {
		try {
			// Retry counter: the first eleven CacheModifiedExceptions lead to a retry and the
			// twelfth is rethrown.
			int triedReopen = 0;
			// retried with a freshly opened cache when the cache was modified meanwhile
			while (true) {
				try {
					GitRepository repository = repositoryProvider.getRepository();
					// The repository must have the same common dir this cache was built for,
					// otherwise the update stops with a LocalizedException.
					if (!repository.getCommonDir().equals(directory)) {
						throw new LocalizedException(
								"inconsistent-directories", repository.getCommonDir() + "\n" + directory);
					}

					// validateCache may delete the cache, reopen it empty and set needsFormatting.
					CommitNodeFileCache nodeCache = validateCache(repository, needsFormatting);
					// Only roots not yet in the cache need reading; when none remain, the method
					// returns early with zero counts.
					Set actualRoots = new HashSet();
					for (Sha1Digest commitId : (Collection<Sha1Digest>) roots) {
						if (nodeCache.findById(commitId) == null) {
							actualRoots.add(commitId);
						}
					}

					Set cachedRoots = Assertions.requireNotNull(this.cachedRoots);
					// Every requested root is remembered, whether it was cached or not.
					cachedRoots.addAll(roots);
					if (actualRoots.isEmpty()) {
						return new UpdateStats(
								nodeCache.nodeCount(), 0, 0, 0, BigInteger.valueOf(this.openCount), cachedRoots);
					}

					if (logNewRoots) {
						for (Sha1Digest commitId : (Set<Sha1Digest>) actualRoots) {
							LOG.debug("new root: " + commitId);
						}
					}

					// Files accepted by lockFor are deleted from the cache directory before new
					// commits are read.
					removeStaleFiles();
					for (Sha1Digest commitId : (Set<Sha1Digest>) extraRoots.collectRoots(repository)) {
						if (nodeCache.findById(commitId) == null) {
							actualRoots.add(commitId);
							if (logNewRoots) {
								LOG.debug("additional new root: " + commitId);
							}
						}
					}

					// Collects parents of shallow commits that the repository lacks as commit
					// objects; a shallow commit that cannot be read is skipped.
					Set missingParents = new HashSet();
					for (Sha1Digest commitId : repository.getShallowCommits()) {
						CommitData commitData;
						try {
							commitData = repository.readCommitObject(commitId, true, false);
						} catch (MissingObjectException2 e) {
							if (logNewRoots) {
								LOG.debug("shallow commit missing: " + commitId);
							}
							continue;
						}

						for (Sha1Digest parentId : commitData.getParents()) {
							if (!repository.hasObjectOfType(parentId, ObjectType.commit)) {
								missingParents.add(parentId);
								if (logNewRoots) {
									LOG.debug("expected missing: " + parentId);
								}
							}
						}
					}

					List queue = new ArrayList();
					Map allNodes = new HashMap();
					// Each root is read once up front; a root that is not a commit or is absent
					// goes to addPendingId and is not queued.
					for (Sha1Digest commitId : (Set<Sha1Digest>) actualRoots) {
						CommitUpdateEntry commitNode4 = getOrCreateNode(commitId, allNodes);
						try {
							// readCommitObject throws UnexpectedTypeException undeclared; this keeps the catch clause valid
							if (false) throw (UnexpectedTypeException) null;
							repository.readCommitObject(commitNode4.commit, true, false);
						} catch (UnexpectedTypeException e) {
							LOG.debug(e.getMessage());
							nodeCache.addPendingId(commitId);
							continue;
						} catch (MissingObjectException2 e) {
							logDebug(e.getMessage());
							nodeCache.addPendingId(commitId);
							continue;
						}

						if (logNewRoots) {
							LOG.trace("add to queue: " + commitNode4);
						}

						// Left null when the root is not in the cache yet.
						commitNode4.node = nodeCache.findById(commitNode4.commit);
						queue.add(commitNode4);
					}

					int numNodesUpdated = 0;
					// Breadth-first walk towards parents; a commit already in the cache ends the
					// walk on that path, so only the uncached part of history is read.
					while (!queue.isEmpty()) {
						CommitUpdateEntry commitNode4 = (CommitUpdateEntry) queue.removeFirst();
						if (logNewRoots) {
							LOG.trace("dequeue commit: " + commitNode4);
						}

						// An entry reached through several children is queued several times; this
						// flag makes sure it is read only once.
						if (commitNode4.processed) {
							if (logNewRoots) {
								LOG.trace(" ... already processed");
							}
							continue;
						}

						commitNode4.processed = true;
						Assertions.assertTrue(commitNode4.commitTime == 0L);
						Assertions.assertTrue(commitNode4.parents == null);
						++numNodesUpdated;
						CommitNode3 existingNode = nodeCache.findById(commitNode4.commit);

						CommitData commitData;
						try {
							commitData = repository.readCommitObject(commitNode4.commit, true, true);
						} catch (MissingObjectException2 e) {
							// A commit the repository lacks keeps parents null, so it later
							// becomes a starting entry for ordering; if it is cached, its stored
							// position is kept.
							commitNode4.missing = true;
							if (logNewRoots) {
								LOG.debug("  ... set " + commitNode4.commit + " missing");
								LOG.debug(e.getMessage(), e);
							}

							if (existingNode != null) {
								logDebug("Commit '" + commitNode4.commit + "' is missing in repository, but node still exists");
								commitNode4.topoIndex = existingNode.getPosition();
							}
							continue;
						}

						List parentCommitIds = commitData.getParents();
						commitNode4.parents = new CommitUpdateEntry[parentCommitIds.size()];
						for (int i = 0; i < commitNode4.parents.length; ++i) {
							Sha1Digest parentId = (Sha1Digest) parentCommitIds.get(i);
							CommitUpdateEntry parentNode = getOrCreateNode(parentId, allNodes);
							parentNode.node = nodeCache.findById(parentId);
							commitNode4.parents[i] = parentNode;
						}

						commitNode4.commitTime = commitData.getCommitTime();
						// Already cached: its index is kept, no links are made and its parents are
						// not queued.
						if (existingNode != null) {
							commitNode4.topoIndex = existingNode.getPosition();
							if (logNewRoots) {
								LOG.debug("  ... node " + existingNode.getId() + " already exists (" + existingNode.getPosition() + ")");
							}
							continue;
						}

						// pendingParents holds parents not yet placed by the ordering below;
						// children lets each placed parent release them.
						for (CommitUpdateEntry parentNode : commitNode4.parents) {
							commitNode4.pendingParents.add(parentNode);
							parentNode.children.add(commitNode4);
							queue.add(parentNode);
							if (logNewRoots) {
								LOG.trace("  ... enqueue commit parent " + parentNode.commit);
							}
						}

						// The listener gets commitTime times 1000, for example 5 becomes 5000.
						progressListener.processing(commitNode4.commit, commitNode4.commitTime * 1000L);
					}

					// Ties on commit time fall back to the hex id; the assertion checks that only
					// an entry compared with itself gives 0, since the TreeSet would drop a
					// distinct entry that compared equal.
					SortedSet<CommitUpdateEntry> rootNodes = new TreeSet<>((o1, o2) -> {
						int result = Comparators.compareLongs(o1.commitTime, o2.commitTime);
						if (result == 0) {
							result = o1.commit.toHexString().compareTo(o2.commit.toHexString());
						}

						Assertions.assertTrue(result != 0 || o1 == o2);
						return result;
					});
					for (CommitUpdateEntry commitNode4 : (Collection<CommitUpdateEntry>) allNodes.values()) {
						// Starting entries: processed ones without parents (missing or parentless)
						// or already cached (topoIndex >= 0). Entries never dequeued are left out.
						if ((commitNode4.parents == null || commitNode4.parents.length == 0 || commitNode4.topoIndex >= 0) && commitNode4.processed) {
							if (logNewRoots) {
								LOG.debug("root: " + commitNode4.commit);
							}

							rootNodes.add(commitNode4);
						}
					}

					List orderedQueue = new ArrayList();
					// Topological sort: the earliest ready entry is emitted, then each child whose
					// last pending parent this was becomes ready. Example: A (time 1) and B (time
					// 2) are both parents of C; after A, C still waits for B, and after B it
					// becomes ready.
					while (!rootNodes.isEmpty()) {
						CommitUpdateEntry commitNode4 = rootNodes.first();
						rootNodes.remove(commitNode4);
						if (logNewRoots) {
							LOG.trace("dequeue root/enqueue sorted: " + commitNode4.commit);
						}

						orderedQueue.add(commitNode4);
						// Iterates over a copy because the loop removes entries from children.
						for (CommitUpdateEntry childNode : new ArrayList<>(commitNode4.children)) {
							commitNode4.children.remove(childNode);
							childNode.pendingParents.remove(commitNode4);
							Assertions.assertTrue(childNode.processed);
							if (childNode.pendingParents.isEmpty()) {
								rootNodes.add(childNode);
								if (logNewRoots) {
									LOG.trace("  ... enqueue root child: " + childNode.commit);
								}
							}
						}
					}

					// New indexes continue after the cache's highest, e.g. with a maximum of 41
					// the first new commit gets 42.
					int nextTopoIndex = nodeCache.getMaxTopoIndex() + 1;
					int numNodesAdded = 0;
					List sortedNodes = new ArrayList();
					for (CommitUpdateEntry commitNode4 : (List<CommitUpdateEntry>) orderedQueue) {
						if (logNewRoots) {
							LOG.trace("process sorted: " + commitNode4.commit);
						}

						// Cached entries only serve as parents here and are not added again.
						if (commitNode4.topoIndex >= 0) {
							Assertions.assertTrue(nodeCache.findById(commitNode4.commit) != null);
							if (logNewRoots) {
								LOG.trace("  ... topoIndex >= 0");
							}
							continue;
						}

						int numParents = commitNode4.parents != null ? commitNode4.parents.length : 0;
						CommitNode3[] arr = new CommitNode3[numParents];
						for (int nodeIdx = 0; nodeIdx < numParents; ++nodeIdx) {
							CommitUpdateEntry parentNode = commitNode4.parents[nodeIdx];
							// The topological order guarantees every parent was placed earlier, so
							// it has an index below the next one and a node to link to.
							Assertions.assertTrue(parentNode.topoIndex >= 0);
							Assertions.assertTrue(nextTopoIndex > parentNode.topoIndex);
							arr[nodeIdx] = Assertions.requireNotNull(parentNode.node);
						}

						commitNode4.topoIndex = nextTopoIndex++;
						CommitNode3 graphNode = CommitNode3.of(commitNode4.commit);
						// A missing commit gets level 0 and index -1; any other gets one more than
						// its highest parent generation.
						graphNode.initData(computeLevel(commitNode4.missing, arr), commitNode4.commitTime, commitNode4.missing);
						graphNode.initIndex(commitNode4.missing ? -1 : commitNode4.topoIndex);
						// The first two parents go in separate slots and any further ones in a
						// copied array; three parents give arr[0], arr[1] and a one-element array.
						graphNode.initParents(arr.length >= 1 ? arr[0] : null, arr.length >= 2 ? arr[1] : null, arr.length >= 3 ? Arrays.copyOfRange(arr, 2, arr.length) : null);
						// Stored so that children later in this loop can take it as a parent node.
						commitNode4.node = graphNode;
						sortedNodes.add(graphNode);
						++numNodesAdded;
					}

					nodeCache.addNodes(sortedNodes);
					nodeCache.write();
					if (DebugFlags.isExpensiveCheckEnabled()) {
						this.verifyNodes();
					}

					return new UpdateStats(
							nodeCache.nodeCount(), numNodesUpdated, numNodesAdded, actualRoots.size(), BigInteger.valueOf(this.openCount), cachedRoots);
				} catch (CacheModifiedException ex) {
					if (triedReopen > 10) {
						throw ex;
					}

					logError(ex.getMessage(), ex);
					// Clearing both makes the next openCache build a new instance from disk.
					this.cache = null;
					this.cachedRoots = null;
					++triedReopen;
				}
			}
		} catch (IOException | IllegalArgumentException e) {
			throw new GitException(e);
		}
	}

	private Path cacheDir() {
		return resolveCacheDir(directory, testMode);
	}

	private UpdateCounts walkGenerations(
			@NotNull Collection roots,
			@NotNull NodeProcessor callback,
			@NotNull SubtreeWalker treeWalker,
			CommitNodeFileCache nodeCache)
			throws GitException {
		assertCached(roots);
		Set commitIds = new HashSet();
		Set uniqueRoots = new HashSet();
		for (Sha1Digest paramCommitId : (Collection<Sha1Digest>) roots) {
			// Duplicate ids are handled once; ids that are not cached, or are cached as missing,
			// are only logged.
			if (commitIds.add(paramCommitId)) {
				CommitNode3 commitNode = nodeCache.findById(paramCommitId);
				if (commitNode != null && !commitNode.isMissing()) {
					uniqueRoots.add(treeWalker.resolveNode(commitNode));
					continue;
				}

				logDebug("Root commit '" + paramCommitId + "' not found -- probably it's no commit object?");
			}
		}

		CommitWalker generationWalk =
				CommitWalker.create(uniqueRoots, treeWalker, getGraphDataLocked(), callback);
		logInfo("Generation-order walk of " + generationWalk.getVisitCount() + " nodes with " + generationWalk.getBatchCount()
				+ " time inconsistencies");
		// Reports the cache size and the number of nodes the generation walk visited.
		return new UpdateCounts(nodeCache.nodeCount(), generationWalk.getVisitCount());
	}

	private void removeStaleFiles() throws GitException {
		assertLocked();
		Path cacheDir = cacheDir();
		if (Files.isDirectory(cacheDir)) {
			try {
				// Only children whose names lockFor accepts are deleted; a missing directory does
				// nothing.
				for (Path path : (List<Path>) FileUtils2.listChildren(cacheDir)) {
					if (lockFor(path)) {
						FileUtils2.deleteWithRetry(path);
					}
				}
			} catch (IOException e) {
				throw new GitException(e);
			}
		}
	}

	private CommitNodeFileCache validateCache(@NotNull GitRepository repository, @NotNull BooleanFlag needsFormatting)
			throws IOException, RepositoryException {
		CommitNodeFileCache nodeCache = openCache();
		boolean hasShallowChanged = false;
		// A cached missing node whose object now exists in the repository marks a shallow change
		// and forces a rebuild.
		for (CommitNode3 paramGraphNode : (Set<CommitNode3>) nodeCache.getMissingNodes()) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Initialized missing node: " + paramGraphNode.getId());
			}

			hasShallowChanged |= repository.hasObjectOfType(paramGraphNode.requireId(), null);
		}

		ReplaceState replaceState = new ReplaceState(cacheDir());
		// A change in replacements forces a rebuild only when the cache already holds nodes.
		boolean updated = replaceState.updateReplacements(repository) && !nodeCache.isEmpty();
		if (!hasShallowChanged && !updated) {
			return nodeCache;
		} else {
			if (hasShallowChanged) {
				logDebug("Shallow commits have been reduced, rebuilding entire database");
			}

			if (updated) {
				logDebug("git-replace has changed, rebuilding entire database");
			}

			// Rebuild: delete the files and drop the references so that openCache creates a new
			// empty cache, and flag that formatting is needed.
			nodeCache.delete();
			this.cache = null;
			this.cachedRoots = null;
			needsFormatting.setValue(true);
			return openCache();
		}
	}

	private CommitNodeFileCache openCache() throws IOException {
		this.assertLocked();
		Path cacheDir = this.cacheDir();
		// Creates the directory and, on first use, a nodes.uuid holding two random longs (16
		// bytes).
		Files.createDirectories(cacheDir);
		Path uuidFile = cacheDir.resolve("nodes.uuid");
		if (!Files.isRegularFile(uuidFile)) {
			UUID newUUID = UUID.randomUUID();
			try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(uuidFile))) {
				out.writeLong(newUUID.getMostSignificantBits());
				out.writeLong(newUUID.getLeastSignificantBits());
			}
		}

		Path cacheFile = cacheDir.resolve("cache");
		Path metaFile = cacheDir.resolve("cache.meta");
		// Files named cache and cache.meta are deleted when both exist.
		if (Files.isRegularFile(cacheFile) && Files.isRegularFile(metaFile)) {
			logWarning("Cleaning up old cache file");
			Files.deleteIfExists(cacheFile);
			Files.deleteIfExists(metaFile);
		}

		byte[] newUUIDBytes = Files.readAllBytes(uuidFile);
		// Reuse requires the same uuid contents (or none read yet) and an up-to-date loaded cache;
		// changed contents always lead to a new instance.
		if (uuidBytes == null || Arrays.equals(newUUIDBytes, uuidBytes)) {
			if (this.cache != null && this.cache.isUpToDate()) {
				Assertions.requireNotNull(this.cachedRoots);
				return this.cache;
			}
		} else {
			logDebug("UUID changed, rebuilding cache");
		}

		this.cache = new CommitNodeFileCache(cacheDir);
		this.cachedRoots = new HashSet();
		this.uuidBytes = newUUIDBytes;

		// After a load failure the files are deleted and an empty cache is used. Old-format files
		// are logged at debug level, other errors at error level, and with updateCheckEnabled they
		// become a BugException. If the delete fails, the state is cleared and the load error is
		// rethrown.
		try {
			this.cache.load();
		} catch (IOException e) {
			try {
				if (e instanceof OldFormatException) {
					logDebug(e.getMessage());
				} else {
					logError(e.getMessage(), e);
					if (DebugFlags.updateCheckEnabled) {
						throw new BugException(e);
					}
				}

				this.cache.delete();
				this.cache = new CommitNodeFileCache(cacheDir);
				this.cachedRoots = new HashSet();
			} catch (IOException e1) {
				this.cache = null;
				this.cachedRoots = null;
				throw e;
			}
		}

		this.extraRoots = new ReflogRootsCollector();
		++this.openCount;
		return this.cache;
	}

	@NotNull
	private Set findOrphanCommits(CommitNodeFileCache nodeCache) throws GitException {
		int maxTopoIndex = nodeCache.getMaxTopoIndex();
		// Marks positions reported through the parent visitor, skipping negative ones; ids at
		// unmarked positions become the starting set.
		BitSet emptyOrphanIndexes = new BitSet(maxTopoIndex);
		ParentNodeVisitor parentNodeConsumer = (node, parentNode, deltaGeneration) -> {
			int parentPosition = node.getPosition();
			if (parentPosition >= 0) {
				emptyOrphanIndexes.set(parentPosition);
			}

			return true;
		};
		CommitNodeVisitor childNodeConsumer =
				node -> {
					node.forEachParent(parentNodeConsumer);
					return true;
				};
		nodeCache.visitNodes(childNodeConsumer);
		Set idSet = new HashSet();

		// Scans from the highest index down; indexes without a node are skipped.
		for (int paramInt = maxTopoIndex; paramInt >= 0; --paramInt) {
			if (!emptyOrphanIndexes.get(paramInt)) {
				CommitNode3 commitNode = nodeCache.findByTopoIndex(paramInt);
				if (commitNode != null) {
					idSet.add(commitNode.requireId());
				}
			}
		}

		return idSet;
	}

	private void verifyNodes() throws GitException {
		this.assertLocked();
		Set visitedIds = new HashSet();
		Set visitedPositions = new HashSet();

		try {
			CommitNodeFileCache nodeCache = openCache();
			int maxTopoIndex = nodeCache.getMaxTopoIndex();
			// Breadth-first from the starting ids. Each reached non-missing node must lie within
			// the index range and have a position not seen before, and each parent must be the
			// indexed instance with a lower position.
			LinkedList queue = new LinkedList(findOrphanCommits(nodeCache));
			visitedIds.addAll(queue);
			Map nodes = new HashMap();
			// Builds an id-to-node map used to look up each queued id.
			nodeCache.visitNodesById(node -> {
				nodes.put(node.requireId(), node);
				return true;
			});

			while (!queue.isEmpty()) {
				CommitNode3 node = (CommitNode3) nodes.get((Sha1Digest) queue.removeFirst());
				if (node.isMissing()) {
					continue;
				}

				int position = node.getPosition();
				Assertions.assertTrue(position <= maxTopoIndex);
				Assertions.assertTrue(visitedPositions.add(position));
				for (CommitNode3 parent : CommitNode3.parentsOf(node)) {
					Sha1Digest parentId = parent.requireId();
					Assertions.assertTrue(parent == nodes.get(parentId));
					Assertions.assertTrue(position > parent.getPosition());
					if (visitedIds.add(parentId)) {
						queue.add(parentId);
					}
				}
			}
		} catch (IOException e) {
			throw new GitException(e);
		}
	}

	/**
	 * Accepts names ending in .sst or .log whose rest parses as an int (e.g. 000123.sst but not
	 * abc.log), names starting with MANIFEST-, and CURRENT, LOCK, LOG and LOG.old.
	 */
	private static boolean lockFor(Path item) {
		String name = PathUtils.getName(item);
		if (!name.endsWith(".sst") && !name.endsWith(".log")) {
			if (name.startsWith("MANIFEST-")) {
				return true;
			} else {
				return "CURRENT".equals(name)
						|| "LOCK".equals(name)
						|| "LOG".equals(name)
						|| "LOG.old".equals(name);
			}
		} else {
			try {
				Integer.parseInt(name.substring(0, name.length() - 4));
				return true;
			} catch (NumberFormatException e) {
				return false;
			}
		}
	}

	/**
	 * One entry per commit id, so parent links from different children share the same entry.
	 */
	private static CommitUpdateEntry getOrCreateNode(Sha1Digest commitId, Map nodes) {
		CommitUpdateEntry info = (CommitUpdateEntry) nodes.get(commitId);
		if (info == null) {
			info = new CommitUpdateEntry(commitId);
			nodes.put(commitId, info);
		}

		return info;
	}

	/**
	 * Parents with generations 3 and 5 give level 6, no parents give 1, and a missing commit gives
	 * 0.
	 */
	private static int computeLevel(boolean isRoot, CommitNode3[] parents) {
		if (isRoot) {
			Assertions.assertTrue(parents == null || parents.length == 0);
			return 0;
		} else {
			int level = 0;
			CommitNode3[] parentNodeArr = parents;
			int length = parents.length;

			for (int arrIdx = 0; arrIdx < length; ++arrIdx) {
				CommitNode3 p = parentNodeArr[arrIdx];
				level = Math.max(level, getGeneration(p));
			}

			return level + 1;
		}
	}

	private static int getGeneration(@NotNull CommitNode3 node) {
		int index = node.getPosition();
		int generation = node.getGeneration();
		// Only a node with index -1 may have generation 0; every other node must have generation 1
		// or more.
		Assertions.assertTrue(index == -1 && generation == 0 || generation >= 1);
		return generation;
	}
}

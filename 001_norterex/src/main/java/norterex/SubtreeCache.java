/*
 * Finds git-subtree merge commits reachable from given refs and records them in a per-repository
 * SubtreeOriginCache under the repository's norterex/logcache directory. Each public operation
 * locks on an object shared by all instances using the same cache directory, then calls openCache,
 * which reloads from disk when the cache is stale or the directory's UUID file changed, and which
 * clears knownSubtrees on each reload. detectSubtrees walks from the refs, collects candidate
 * commits, stores some walked commits as split commits so later runs stop there, then parses each
 * candidate's message and adds entries whose referenced commits exist.
 */
package norterex;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.eclipse.jgit.errors.MissingObjectException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SubtreeCache {
	private static final Logger2 LOG = Log.getLogger("git.subtrees");

	/**
	 * Maps each cache directory to its lock object; only lockFor touches it, under the class
	 * monitor, and entries are never removed.
	 */
	private static final Map/*<Path, Object>*/ PATH_LOCKS = new HashMap();

	private final Path repoDir;
	private final int commitInterval;
	private final boolean testMode;
	private final Object lock;

	private @Nullable
	SubtreeOriginCache cache;
	/**
	 * Commits already handled; openCache replaces it with an empty set on each reload, and
	 * detectSubtrees refills it from the cache's split commits before computing candidates.
	 */
	private Set/*<Sha1Digest>*/ knownSubtrees;
	/**
	 * UUID file contents as last read; a different value on a later read makes openCache discard
	 * the cache.
	 */
	private byte[] uuidBytes;
	/**
	 * Running total of candidate commits processed across detectSubtrees calls.
	 */
	private long processedCount;


	static SubtreeCache open(Path path) {
		return new SubtreeCache(path);
	}

	private SubtreeCache(Path repoDir) {
		// Defaults: every 1000th walked commit is remembered, and the non-test cache directory is
		// used.
		this(repoDir, 1000, false);
	}

	private SubtreeCache(Path repoDir, int commitInterval, boolean testMode) {
		this.repoDir = repoDir;
		this.commitInterval = commitInterval;
		this.testMode = testMode;
		this.lock = lockFor(getCacheDir());
	}


	public void detectSubtrees(
		@NotNull Set/*<Sha1Digest>*/ matchingRefs,
		@NotNull RepositoryProvider2 repositoryProvider,
		@NotNull ObjectSetWalker objectSetWalker
	) throws GitException {
		// With subtrees disabled nothing is walked or written.
		if (!SubtreeOriginCache.enabled) {
			return;
		}

		synchronized (lock) {
			try {
				final SubtreeOriginCache subtreeCache = openCache();

				//------------------------
				// collect potential new merge commits...
				knownSubtrees.addAll(subtreeCache.getSplitCommits());

				// Candidates are the refs not yet known; for example refs A and B, with A a
				// recorded split commit, leave only B.
				final Set/*<Sha1Digest>*/ mergesToFind = new HashSet();
				matchingRefs.forEach(ref -> {
					if (!knownSubtrees.contains(ref)) {
						mergesToFind.add(ref);
					}
				});

				if (mergesToFind.isEmpty()) {
					logInfo("Nothing to do.");
					return;
				}

				//------------------------
				// calculate new set of treeCommits ...

				final int consideredBatchSize = 1000;

				final GitRepository gitRepository = repositoryProvider.getRepository();
				final List/*<Sha1Digest>*/ treeCommits = new ArrayList();

				// Counts walked commits, for the batch cutoff below and the final log line.
				final IntCounter commitCounter = new IntCounter(0);
				final Set/*<Sha1Digest>*/ intermediateCommits = new HashSet();

				// The walk starts from all matchingRefs, not only the candidates; returning false
				// ends it, which happens once no candidates remain.
				objectSetWalker.processObjects(matchingRefs, (treeId, idx, visitor) -> {
					commitCounter.increment();

					// remember every commitInterval-th commit as processed...
					if (idx % commitInterval == 0) {
						// With the default interval, indexes 0, 1000, 2000 and so on are later
						// stored as split commits, so a later run treats them as known and stops
						// there.
						intermediateCommits.add(treeId);
					}

					// after consideredBatchSize commits, remember the remaining candidates as processed...
					if (commitCounter.getValue() == consideredBatchSize) {
						// On the 1000th walked commit, every still-open candidate is also stored
						// as processed; the walk itself goes on.
						intermediateCommits.addAll(mergesToFind);
					}

					// skip commits that are no candidates or already known, continue while candidates remain...
					if (!mergesToFind.remove(treeId) || knownSubtrees.contains(treeId)) {
						// remove runs before the known check, so a known commit is dropped from
						// the candidates and its parents are not followed.
						return !mergesToFind.isEmpty();
					}

					// A new candidate is kept and its parents become candidates, so the walk
					// follows history from each unknown ref until it meets known commits.
					treeCommits.add(treeId);
					visitor.forEachObject((parentTreeId1, parentIdx, parentVisitor) -> {
						mergesToFind.add(parentTreeId1);
						return true;
					});
					return !mergesToFind.isEmpty();
				});

				// Stored only after the walk finishes; an exception thrown earlier records
				// nothing.
				for (Iterator/*<Sha1Digest>*/ it = intermediateCommits.iterator(); it.hasNext(); ) {
					final Sha1Digest intermediateCommit = (Sha1Digest) it.next();
					knownSubtrees.add(intermediateCommit);
					subtreeCache.addSplitCommit(intermediateCommit);
				}

				// The refs themselves count as known even where the walk did not reach them.
				knownSubtrees.addAll(matchingRefs);

				//------------------------
				// process potential merge commits...

				int notFound = 0;
				int found = 0;
				final boolean traceEnabled = LOG.isTraceEnabled();

				// process the commits in reverse order
				Collections.reverse(treeCommits);

				// After the reverse, candidates are processed in the opposite order to the walk,
				// which started at the refs.
				for (Iterator/*<Sha1Digest>*/ it = treeCommits.iterator(); it.hasNext(); ) {
					final Sha1Digest treeId = (Sha1Digest) it.next();

					try {
						final Commit2 mergeCommit = gitRepository.readTree(treeId);
						// parse returns null for messages without a git-subtree-dir line or
						// without a valid split id.
						final SubtreeEntry entry = SubtreeEntry.parse(mergeCommit.getId(), mergeCommit.getMessage());

						// we do not want to store git-subtree entries that we cannot find
						if (entry != null && addEntry(entry, gitRepository, subtreeCache)) {
							found++;
						}
					} catch (GitException e) {
						// A missing commit is counted and skipped; any other Git failure aborts
						// the run before the cache is written.
						if (ExceptionUtils.getRootCause(e) instanceof MissingObjectException) {
							if (traceEnabled) {
								LOG.trace("Commit not found: " + treeId);
							}
							notFound++;
						} else {
							throw e;
						}
					}
				}

				// Persists the entries and split commits added in this run.
				subtreeCache.write();

				int processed = treeCommits.size();
				this.processedCount += processed;

				logInfo("Walked " + commitCounter.getValue() + " commits and processed " + processed + " commits " +
					(notFound > 0 ? "(" + notFound + " non-existing) " : "") +
					"and detected " + found + " new subtrees (" + subtreeCache.getSplitCommitCount() + " processed commits up to)");
			} catch (IOException | IllegalArgumentException e) {
				// IO errors and illegal arguments reach callers as GitException.
				throw new GitException(e);
			}
		}
	}

	/**
	 * Collects the merge and split commits of every cached entry, plus the mainline commit where
	 * one is present.
	 */
	public Set/*<Sha1Digest>*/ getSubtreeCommits() throws GitException {
		synchronized (lock) {
			final Set/*<Sha1Digest>*/ result = new HashSet();
			try {
				Collection/*<SubtreeEntry>*/ entries = openCache().getEntries();
				for (final Iterator/*<SubtreeEntry>*/ it = entries.iterator(); it.hasNext(); ) {
					final SubtreeEntry entry = (SubtreeEntry) it.next();
					final Sha1Digest mainlineCommit = entry.getMainlineCommit();
					if (mainlineCommit != null) {
						result.add(mainlineCommit);
					}
					result.add(entry.getSubtreeCommit());
					result.add(entry.getMergeCommit());
				}
			} catch (IOException e) {
				throw new GitException(e);
			}
			return result;
		}
	}

	public boolean isEmpty() throws GitException {
		synchronized (lock) {
			try {
				// Empty means no split commits are recorded, whatever the entries.
				return openCache().getSplitCommitCount() == 0;
			} catch (IOException e) {
				throw new GitException(e);
			}
		}
	}

	@NotNull
	Set/*<SubtreeEntry>*/ getEntries() throws GitException {
		synchronized (lock) {
			try {
				// Copied, so the returned set is independent of later cache changes.
				return new HashSet(openCache().getEntries());
			} catch (IOException e) {
				throw new GitException(e);
			}
		}
	}

	Path getCacheDir() {
		if (testMode) {
			return repoDir.resolve("norterex/logcache.test");
		} else {
			return repoDir.resolve("norterex/logcache");
		}
	}

	private SubtreeOriginCache openCache() throws IOException {
		// Callers must hold the path lock; cache, uuidBytes and knownSubtrees are only touched
		// under it.
		Assertions.assertTrue(Thread.holdsLock(lock));

		final Path dir = getCacheDir();
		Files.createDirectories(dir);

		final Path uuidFile = dir.resolve("subtrees.uuid");
		// A missing UUID file gets 16 random bytes written as two longs; replacing or deleting it
		// forces a rebuild on a later open.
		if (!Files.isRegularFile(uuidFile)) {
			final UUID uuid = UUID.randomUUID();
			try (final DataOutputStream stream = new DataOutputStream(Files.newOutputStream(uuidFile))) {
				stream.writeLong(uuid.getMostSignificantBits());
				stream.writeLong(uuid.getLeastSignificantBits());
			}
		}

		final byte[] newUuidBytes = Files.readAllBytes(uuidFile);

		// On the first open uuidBytes is null, so no change is reported.
		final boolean uuidChanged = uuidBytes != null && !Arrays.equals(newUuidBytes, uuidBytes);

		if (uuidChanged) {
			logWarning("UUID changed, rebuilding cache");
			cache = new SubtreeOriginCache(dir);
		} else if (cache != null && cache.isUpToDate()) {
			return cache;
		} else {
			cache = new SubtreeOriginCache(dir);
		}

		//----------------------------
		// load cache
		uuidBytes = newUuidBytes;
		try {
			cache.load();
		} catch (IOException e) {
			// A cache that fails to load is logged, deleted and replaced by an empty one, so
			// callers go on with no entries.
			logError(e.getMessage(), e);

			cache.delete();
			cache = new SubtreeOriginCache(dir);
		}

		knownSubtrees = new HashSet();

		return cache;
	}

	private void logInfo(@NotNull String message) {
		LOG.info("Subtree cache for " + repoDir + ": " + message);
	}

	private void logWarning(@NotNull String message) {
		LOG.warn("Subtree cache for " + repoDir + ": " + message);
	}

	private void logError(@Nullable String message, @NotNull Throwable throwable) {
		LOG.error("Subtree cache for " + repoDir + ": " + message, throwable);
	}


	/**
	 * computeIfAbsent under the class monitor ensures that two threads asking for the same
	 * directory receive one lock.
	 */
	private static Object lockFor(Path dir) {
		synchronized (SubtreeCache.class) {
			return PATH_LOCKS.computeIfAbsent(dir, path -> new Object());
		}
	}

	private static boolean addEntry(
		@NotNull SubtreeEntry entry,
		@NotNull GitRepository gitRepository,
		@NotNull SubtreeOriginCache subtreeCache
	) {

		// Entries are keyed by merge commit, so a second entry for the same merge is ignored.
		final boolean entryExists = subtreeCache.containsEntry(entry);
		if (entryExists) {
			return false;
		}

		boolean commitsMissing = false;

		final Sha1Digest mainlineCommit = entry.getMainlineCommit();
		// Both referenced commits must be readable; if either read throws, the entry is rejected
		// with warnings and nothing is stored.
		try {
			if (mainlineCommit != null) {
				gitRepository.readTreeObject(mainlineCommit);
			}
			gitRepository.readTreeObject(entry.getSubtreeCommit());
		} catch (GitException e) {
			LOG.warn(e.getMessage());
			commitsMissing = true;
		}

		if (commitsMissing) {
			LOG.warn("Subtree entry for merge " + entry.getMergeCommit() + " points to invalid mainline/subtree commit.");
			return false;
		}

		subtreeCache.addEntry(entry);
		return true;
	}
}

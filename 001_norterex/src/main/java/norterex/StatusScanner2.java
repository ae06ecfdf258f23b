/*
 * Computes working-tree status against the Git index and reports file, directory and
 * nested-repository (gitlink) statuses to a StatusVisitor. The static create builds a
 * StatusScanSetup and asks it for a scanner. createScan then bundles ignore rules, sparse-checkout
 * rules, an attributes stack and an LFS-state lookup into a StatusScanContext, which performScan
 * needs. performScan walks the directory tree with a FileTreeWalker and ScanVisitor, then replays
 * the entries the walk deferred through scanEntry. scanEntry recurses over index children.
 * Directory verdicts come from shouldDescend and computeStatusKind, file verdicts from
 * sendFileStatuses, and gitlink verdicts from createSubmoduleStatus; each verdict is recorded in
 * the context's ScanState cache.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Scans the working tree and reports file, directory and submodule statuses to a visitor.
 */
public class StatusScanner2 {
	/**
	 * Relative path resolved against the repository's git directory; hasLfsDirectory checks that
	 * it exists as a directory.
	 */
	public static final FsPath lfsPath = FsPath.fromPath("lfs");

	static final Logger2 log = Log.getLogger("norterex.status.scanner");
	final static Logger2 traversalLog = Log.getLogger("norterex.status.scanner.traversal");

	/**
	 * Read once at class load; when set, traceSubmodule logs any submodule status whose path ends
	 * with this value, ignoring case.
	 */
	private static final String tracePath = SystemProperties.getString("status.tracePath", null);

	/**
	 * The short create overload reads its includeUntracked argument from this property.
	 */
	static final BooleanProperty primaryProp = new ScanUntrackedDirectoriesProperty();
	public static final BooleanProperty secondaryProp = new LfsStatusProperty();
	/**
	 * Read once at class load; when true, prepareIndex runs an LFS index update before it returns
	 * the index.
	 */
	private final static boolean preUpdateIndexForLfs = SystemProperties.getBoolean("status.preUpdateIndexForLfsRepositories", false);
	/**
	 * Defaults to the system property, falling back to the expensive-check flag. When it is on,
	 * sendFileStatusesWith collects reported paths into sent, and performScan checks each of them
	 * against the scan cache.
	 */
	static boolean assertionsEnabled = SystemProperties.getBoolean("core.status.assertions", DebugFlags.isExpensiveCheckEnabled());
	/**
	 * When set, logMessage logs at info instead of debug, and isTracing returns true whatever the
	 * log level.
	 */
	private static boolean debugEnabled;

	/**
	 * Static, so it affects every scanner. Only paths reported after it is switched on are
	 * collected into sent and checked.
	 */
	public static void enableAssertions() {
		assertionsEnabled = true;
	}

	public static void enableDebug() {
		debugEnabled = true;
	}

	public static StatusScanner2 create(
		@NotNull ScanResult statusCache,
		@NotNull ScanFilter context
	) throws GitException {
		// Fills the positional flags as follows: includeUntracked from primaryProp, includeIgnored
		// and includeMetadata from the LFS property, evaluateLfsState from the lock cache's
		// enabled state, and false for untrackedOnly and includeTimes.
		final boolean enableLfs = secondaryProp.getValueSynchronized();
		return create(statusCache, context, primaryProp.getValueSynchronized(), enableLfs, LfsLockCache.isEnabled(), enableLfs, false, false);
	}

	public static StatusScanner2 create(
		@NotNull ScanResult statusCache,
		@NotNull ScanFilter context,
		boolean includeUntracked,
		boolean includeIgnored,
		boolean evaluateLfsState,
		boolean includeMetadata,
		boolean untrackedOnly,
		boolean includeTimes
	) throws GitException {
		{
			// A repository without an index fails here, before any setup object is built.
			final RepoIndex index = context.getIndex();
			if (index == null)
				throw new GitException("Repository has no Index.");

			StatusScanSetup scanner3 = StatusScanSetup.createWith(index, context, includeUntracked, includeIgnored, evaluateLfsState, includeMetadata, untrackedOnly, includeTimes);
			// The initial ranges come from the refs of the cached ScanResult and use the setup's
			// case sensitivity. They are handed to the setup's scan, which returns the scanner.
			Index initializedRanges = new Index(statusCache.getRefs(), scanner3.settings.isIgnoreCase());
			return scanner3.scan(initializedRanges, context);
		}
	}

	@Nullable
	public static Path findExcludesFile(@NotNull Path gitDirectory, @NotNull Config cfg, @NotNull ConfigContext context) {
		// Delegates resolution of the core excludes file to the config layer; the result may be
		// null, per the annotation.
		return GitConfigLayer.resolveCoreFile("excludesfile", "ignore", gitDirectory, cfg, context);
	}

	@Nullable
	public static RepoIndex prepareIndex(@NotNull Collection<?> customStatusKeys, @NotNull Repository6 repository, @NotNull GitCommandRunner commandRunner) throws GitException {
		// The update runs in non-exact mode, and only if the repository has a non-empty
		// lfs/objects directory (see prepareLfsStates). The index is read after the update either
		// way.
		if (preUpdateIndexForLfs) {
			prepareLfsStates(repository, commandRunner, false);
		}
		return repository.getIndex();
	}

	public static void refreshLfs(@NotNull RepoPaths paths, @NotNull GitCommandRunner commandRunner) throws GitException {
		// Unlike prepareIndex, this runs the update unconditionally, with true as the second
		// argument, which prepareLfsStates passes as its exact flag.
		final IndexCommand indexCommand = new IndexCommand(paths, commandRunner);
		indexCommand.updateIndex(false, true);
	}

	public static boolean shouldIgnoreError(Path parent, IOException e) {
		return FileTreeWalker.isIgnorableError(parent, e);
	}

	public static boolean hasLfsDirectory(@NotNull GitRepository repository) {
		return Files.isDirectory(FsPath.resolveInto(repository.getGitDir(), lfsPath));
	}

	/**
	 * Paths passed to the visitor while assertions are enabled. Nothing here clears it, so it
	 * grows across scans made by the same instance.
	 */
	private final Set<FsPath> sent = new HashSet<FsPath>();
	/**
	 * When false, shouldDescend still reports an untracked directory but records it as empty and
	 * does not enter it.
	 */
	private final boolean descendUntracked;
	private final long startTime;
	private final GitExecutable cache;
	private final FilePath worktree;
	private final Path gitDir;
	final WorkTreeStatusScanner statusContext;
	private final RepoIndex index;
	private final ScanSettings options;
	private final boolean includeIgnored;
	private final boolean verbose;
	private final Path excludesFile;
	final GitRepository repoHandle;
	private final Path indexFile;
	/**
	 * Per-path status snapshot consulted for gitlink entries by createSubmoduleStatus and
	 * getModifiedPaths.
	 */
	final SubmoduleStatusSnapshot entryStates;
	final Boolean eolConversion;
	private final Config settings;
	/**
	 * The ranges this scanner was built for; createScan asserts that they lie within the ranges it
	 * is asked to scan.
	 */
	private final Index initializedRanges;
	private final ConfigContext config;
	private final LfsLockCache lockLookup;
	private final TreeFinder monitor;

	StatusScanner2(
		FilePath worktree,
		Path gitDir,
		WorkTreeStatusScanner statusContext,
		ScanSettings options,
		boolean descendUntracked,
		boolean includeIgnored,
		@Nullable Boolean eolConversion,
		@Nullable Path excludesFile,
		ConfigContext config,
		GitExecutable cache,
		long startTime,
		boolean verbose,
		GitRepository repoHandle,
		Config settings,
		Path indexFile,
		LfsLockCache lockLookup,
		TreeFinder monitor,
		Index initializedRanges,
		SubmoduleStatusSnapshot entryStates
	) {
		this.worktree = worktree;
		this.gitDir = gitDir;
		this.statusContext = statusContext;
		// The index is taken from the status context rather than passed in separately.
		index = statusContext.getStatusSource();
		this.options = options;
		this.descendUntracked = descendUntracked;
		this.includeIgnored = includeIgnored;
		this.eolConversion = eolConversion;
		this.excludesFile = excludesFile;
		this.config = config;
		this.cache = cache;
		this.startTime = startTime;
		this.verbose = verbose;
		this.repoHandle = repoHandle;
		this.settings = settings;
		this.indexFile = indexFile;
		this.lockLookup = lockLookup;
		this.monitor = monitor;
		this.initializedRanges = initializedRanges;
		this.entryStates = entryStates;
	}

	@NotNull
	public RepoIndex getIndex() {
		return index;
	}

	@NotNull
	public Index getInitializedRanges() {
		return initializedRanges;
	}

	@NotNull
	public ScanSettings getOptions() {
		return options;
	}

	/**
	 * True when the scan found outdated stat data in the index (racily clean files), so the index
	 * is worth refreshing; reading resets the flag.
	 */
	public boolean needsIndexUpdate() {
		return statusContext.isStatInfoOutdated();
	}

	@Nullable
	public ScanState scanAndGetState(
		@NotNull Index initializedRanges,
		@NotNull StatusVisitor visitor
	) throws GitException {
		// A null context means there is no status context, and the method then returns null
		// without scanning.
		final StatusScanContext scanContext = createScan(initializedRanges);
		if (scanContext == null) {
			return null;
		}

		// performScan may throw Cancellation; in that case no state is returned.
		performScan(scanContext, visitor);

		return scanContext.cache;
	}

	@Nullable
	public StatusScanContext createScan(@NotNull Index initializedRanges) throws GitException {
		// For example, a scanner built for ranges {a} passes this check when asked for {a, b}, and
		// fails when asked for {b}.
		Assertions.assertTrueStrict(this.initializedRanges.isSubsetOf(initializedRanges), "initializedRanges.containsAll(wtRanges)");

		if (statusContext == null) {
			return null;
		}

		// Timing is measured from the scanner's start time, and traversal is marked as starting
		// here.
		final StatusTiming timing = new StatusTiming(this.startTime);
		timing.markTraversalStart();

		boolean evaluateLfsState = options.isEvaluateLfsState();
		final boolean isWt = options.isEvaluateLfsState();
		final boolean includeIgnored = options.isIncludeIgnored();
		// LFS attributes are loaded only when ignored files are included and LFS is in use.
		final boolean scanLfs = includeIgnored && options.isLfsEnabled();

		if (isTracing(false)) {
			logMessage("Starting scanning for " + initializedRanges + " (evaluateLfsState=" + evaluateLfsState + ")");
		}
		LogHelper.reset();
		try {
			// The resolved admin directory feeds both the ignore rules and the sparse-checkout
			// rules.
			final Path adminRootDir = GitRepository.resolveGitDirOrSelf(gitDir, config);
			// Holds the ignore-case setting, which is passed to every ignore and attribute loader
			// below.
			final boolean noAttributes = options.isIgnoreCase();
			// The root is resolved through any symlinks and must be a directory; otherwise a
			// GitException is raised.
			final Path rootFile = resolveDirectory(worktree.getRootPath());
			GitIgnore rootIgnore = GitIgnore.forRepository(rootFile, adminRootDir, excludesFile, noAttributes);
			// The sparse rules use the scanner's own includeIgnored field, not the local value
			// taken from options.
			final GitIgnore sparseIgnore = GitIgnore.forSparseCheckout(rootFile, adminRootDir, this.includeIgnored, noAttributes);
			final AttributesStack attributesStack = AttributesStack.open(rootFile, noAttributes, scanLfs, settings, config);
			// LFS lookup used by sendFileStatuses. It returns NONE unless ignored files are
			// included or LFS attributes are active. It then looks up the path's attribute state:
			// with no expected blob id it returns that state without a lock, and with no attribute
			// it returns NONE. Otherwise it attaches any cached lock and chooses the state as
			// below.
			final StateLookup requirements = (repoRoot, poolIndex, slot, expectedId) -> {
				if (!includeIgnored && !attributesStack.isLfsActive()) {
					return LockOutcome.NONE;
				}
				final FailureHandling state = attributesStack.findAttributes(slot);
				if (expectedId == null)
					return new LockOutcome(state, null);
				if (state == null)
					return LockOutcome.NONE;

				LfsLock lock = lockLookup != null ? lockLookup.getLock(slot) : null;

				FailureHandling newState;
				// For example, an index blob that is an LFS pointer, with a working file that
				// still holds the pointer text and hashes to the same id, yields unexpanded. A
				// blob that is not a pointer yields expected.
				if (!isLfsPointer(expectedId, repoHandle)) {
					newState = FailureHandling.expected;
				} else {
					// readLfsPointer reads and hashes the working file before isWt is checked, so
					// a file that cannot be read surfaces as an exception here.
					if (Objects.equals(expectedId, readLfsPointer(repoRoot, poolIndex, statusContext.getContentConverter())) && isWt) {
						newState = FailureHandling.unexpanded;
					} else
						newState = state;
				}
				return new LockOutcome(newState, lock);
			};
			return new StatusScanContext(
				initializedRanges, monitor,
				rootIgnore, sparseIgnore,
				attributesStack, requirements,
				statusContext, worktree, entryStates,
				config, timing
			);
		} catch (IOException e) {
			// I/O failures while loading ignore, sparse or attribute data are rethrown as
			// GitException.
			throw new GitException(e);
		}
	}

	public void performScan(@NotNull StatusScanContext scanContext, @NotNull StatusVisitor visitor) throws GitException {
		final Index wtRoot = scanContext.initializedRanges;
		// The filter manager stays open for the walk and for the replay of deferred entries, and
		// is closed at the end of the try block.
		try (FilterManager contentInfoFilter = new FilterManager(indexFile, settings, cache, verbose, scanContext.getStatusTiming())) {
			final boolean noAttributes = options.isIgnoreCase();

			final Path startFile = worktree.getRootPath();
			Path dirFile = resolveDirectory(startFile);
			// True when the root is a symlink. For example, /w/link resolving to /data/repo makes
			// dirFile differ from startFile.
			boolean gitlinkScan = !Objects.equals(dirFile, startFile);
			// The walk must leave this stack empty; this is asserted before scanContext.finish.
			final DirectoryStack slots = new DirectoryStack(dirFile, eolConversion);
			final Set<FsPath> scanned = new HashSet<FsPath>();
			final WorkTreeStatusEntry listener = new WorkTreeStatusEntry(scanContext.attributes, contentInfoFilter);

			final IndexOnlyEntry stack = new IndexOnlyEntry();
			// Receives entries deferred by the walk; they are replayed through scanEntry after the
			// walk returns.
			final List<StackEntry> tempStack = new ArrayList<StackEntry>();
			final ScannedNodeSet tracker = new ScannedNodeSet();

			final FileTreeWalker walker = new FileTreeWalker(eolConversion);
			final ResultList results = new ResultList();
			final LookupResult lookupResult = new LookupResult();
			// The walk shares slots, tracker, stack and tempStack with the visitor. The loop below
			// reads tempStack and tracker afterwards.
			walker.walk(dirFile, new ScanVisitor(
				this, dirFile, scanContext, visitor, slots,
				noAttributes, results, wtRoot, tracker,
				lookupResult, stack, gitlinkScan, startFile, listener, tempStack));
			// If the context is already marked finished after the walk, the ignore rules are
			// cleared and the attribute stack is checked. The deferred entries are still replayed,
			// and then Cancellation is thrown.
			final boolean origScanCompleted = scanContext.finished;
			if (!origScanCompleted) {
				scanContext.ignore.clearRules();
				scanContext.attributes.checkStack();
			}

			// Deduplicates deferred entries by path, so only the first entry for each path is
			// replayed.
			final Set<FsPath> sentEntries = new HashSet<FsPath>();
			for (StackEntry tempEntry : tempStack) {
				FsPath path = tempEntry.path;
				if (!sentEntries.add(path))
					continue;
				final IndexTree asIndex = tempEntry.index;
				StatusFileNode repoInfo = tempEntry.repoFile;
				// An entry is skipped when the tracker already holds its index tree (for
				// directories) or its repository node (for files).
				if (asIndex != null && tempEntry.isDirectory && tracker.contains(asIndex, true)
					|| repoInfo != null && !tempEntry.isDirectory && tracker.contains(repoInfo, false)
				)
					continue;
				// The deferred entry's ignore flag is copied onto the shared entry object that
				// scanEntry passes down to file reporting.
				stack.isIgnored = tempEntry.isIgnored;

				// The entry's directory flag is passed as forceScan, which keeps scanEntry off its
				// plain-file and gitlink shortcuts.
				scanEntry(tempEntry.info, tempEntry.entry, path, repoInfo, asIndex, visitor, scanContext, scanned, stack, tempEntry.isDirectory, tracker, noAttributes);
			}
			if (origScanCompleted) {
				throw new Cancellation();
			}
			Assertions.assertTrueStrict(slots.isEmpty(), "stack.isEmpty()");
			scanContext.finish();
			// Each path reported while assertions were on must be marked scanned. Otherwise a
			// BugException lists the scanned directories with their depths, the scanned files and
			// every sent path.
			if (assertionsEnabled) {
				final ScanState scanState = scanContext.cache;
				for (FsPath sentPath : sent) {
					if (!scanState.isScanned(sentPath)) {
						StringBuilder builder = new StringBuilder();
						builder.append("PROBLEM:\n");
						builder.append(sentPath.getPathString());
						builder.append("\n");
						builder.append("SCANNED (DIRS):\n");
						final ScanResult snapshot = scanState.snapshot();
						for (SubmoduleRef x : snapshot.getRefs()) {
							builder.append(x.getPath()); builder.append(": "); builder.append(x.getDepth()); builder.append("\n");
						}
						builder.append("SCANNED (FILES):\n");
						for (SubmoduleRef x : scanState.getFiles().getRefs()) {
							builder.append(x.getPath()); builder.append("\n");
						}
						builder.append("SENT:\n");
						for (FsPath x : sent) {
							builder.append(x); builder.append("\n");
						}
						throw new BugException(builder.toString());
					}
				}
			}
		} catch (IOException e) {
			throw new GitException(e);
		}
	}

	public Set<FsPath> getModifiedPaths() {
		// For example, with tracked paths {a, b, c}, where a is UNCHANGED and b has no status, the
		// result is {c}.
		final Set<FsPath> ret = new HashSet<FsPath>();
		for (FsPath path : entryStates.getTrackedPaths()) {
			final FileStatusInfo status = entryStates.get(path);
			if (status == null || status.getState() == WorkingTreeStatus.UNCHANGED)
				continue;
			ret.add(path);
		}
		return ret;
	}

	public boolean hasChanges() {
		// Reads the same stat-outdated flag as needsIndexUpdate.
		return statusContext.isStatInfoOutdated();
	}

	@NotNull
	GitBlobHasher getFileFilter() {
		return statusContext.getContentConverter();
	}

	@NotNull
	StatusSourceProvider createNodes(long headCost) {
		// Builds a provider whose attribute loader reads each directory's attributes from the
		// worktree root with the current ignore-case setting; headCost is passed through
		// unchanged.
		return StatusSourceProvider.create(worktree.getRootPath(),
			directory -> GitAttributes.load(worktree.getRootPath(), directory, options.isIgnoreCase(), settings, config).getAttributes(directory),
			headCost, indexFile, settings, cache, verbose);
	}

	private void scanEntry(
		@NotNull FsPath effectivePath,
		@NotNull IndexTree tree,
		@NotNull FsPath posInWorktree,
		@Nullable StatusFileNode workInfo,
		@Nullable IndexTree parentTree,
		@NotNull StatusVisitor visitor,
		@NotNull StatusScanContext scanContext,
		@NotNull Set<FsPath> scanned,
		@NotNull IndexOnlyEntry stack,
		boolean forceScan,
		@NotNull ScannedNodeSet tracker,
		boolean noAttributes
	) throws IOException, GitException {
		// A node seen a second time with the same forceScan flag is treated as an error rather
		// than being reported twice.
		if (workInfo != null) {
			if (tracker.contains(workInfo, forceScan))
				throw new LocalizedException("missing-entry-already-processed.2", posInWorktree.getPathString());

			tracker.add(workInfo, forceScan);
		}
		FsPath nextPath = toRelevant(effectivePath, posInWorktree);
		// The scanned set is shared across the whole replay, so a path reached by several routes
		// is handled only once.
		if (!scanned.add(nextPath)) {
			return;
		}

		// True when the cache has not yet marked the path as scanned; the reporting methods then
		// mark it.
		final boolean adhocScan = !scanContext.cache.isScanned(nextPath);
		final Index wtRoot = scanContext.initializedRanges;

		// A plain file that is not forced is reported only when the ranges have depth for its
		// path. Either way, recursion stops here.
		if (workInfo != null && workInfo.getType() == ItemKind.file && !forceScan) {
			final boolean includeTracked = wtRoot.hasDepthFor(nextPath, true);
			if (includeTracked) {
				stack.tree = FileKind.FILE;
				sendFileStatusesWith(nextPath, stack, workInfo, null, scanContext, adhocScan, visitor);
			}
			return;
		}
		boolean slotScanned = false;
		// A gitlink that is in range is reported first. If it is active, recursion stops; a
		// conflicted gitlink with neither our stage nor their stage falls through and is scanned
		// as a directory.
		if (workInfo != null && workInfo.getType() == ItemKind.submodule && !forceScan) {
			if (wtRoot.hasDepthFor(nextPath, true)) {
				sendSubmoduleStatus(nextPath, workInfo, adhocScan, scanContext, visitor);
				slotScanned = true;
			}
			if (isSubmoduleActive(workInfo)) {
				return;
			}
		}
		final ChangeType kind = wtRoot.getDepth(nextPath, false);
		// A path that has no depth entry and is not covered by the ranges is left alone.
		if (!wtRoot.isCovered(nextPath) && kind == null) {
			return;
		}

		// When there is no depth entry but the path is covered, go stays true and the path is
		// entered without a directory report.
		boolean go = true;
		if (kind != null) {
			go = shouldDescend(nextPath, workInfo, Collections.emptyList(), parentTree, kind, false, slotScanned, scanContext, visitor);
		}

		if (go) {
			final IndexTree effectiveTree = scanContext.tree.findEntry(tree, posInWorktree, new LookupResult());
			final List<NullablePair<FsPath, StatusFileNode>> pair = new ArrayList<NullablePair<FsPath, StatusFileNode>>();
			if (effectiveTree != null) {
				// Collects only direct children of posInWorktree: file nodes and child paths of
				// directory nodes. For example, under a, the path a/b is kept and a/b/c is
				// dropped.
				effectiveTree.visit((f3, node2) -> {
					if (f3 != null) {
						FsPath p = f3.getFileInfo();
						if (p.requireParent().equals(posInWorktree)) {
							pair.add(new NullablePair<FsPath, StatusFileNode>(p, f3));
						}
					}
					if (node2 != null)
						for (FsPath p : (List<FsPath>) node2.getChildren()) {
							if (p.requireParent().equals(posInWorktree))
								pair.add(new NullablePair<FsPath, StatusFileNode>(p, null));
						}
					return true;
				});
			}
			for (NullablePair<FsPath, StatusFileNode> info : pair) {
				// Children whose node the tracker already holds are skipped, so entries replayed
				// earlier are not reported again.
				if (info.second != null && tracker.contains(info.second, false)) {
					continue;
				}
				// Recursion keeps the same parentTree and never forces a scan.
				scanEntry(nextPath, effectiveTree, info.first, info.second, parentTree, visitor, scanContext, scanned, stack, false, tracker, noAttributes);
			}
		}
	}

	/**
	 * Maps a child entry to its path below the given parent path.
	 *
	 * @param effectivePath The path of the parent.
	 * @param local         The path of the child entry.
	 * @return resolved path.
	 */
	private FsPath toRelevant(FsPath effectivePath, FsPath local) {
		// A case-sensitive scan keeps the child path as given.
		if (!options.isIgnoreCase()) {
			Assertions.assertTrue(local.resolve(effectivePath).requireParent().isRoot());
			return local;
		} else {
			Assertions.assertTrue(local.copy().resolve(effectivePath.copy()).requireParent().isRoot());
			// A case-insensitive scan rebuilds the child from the parent's spelling, so parent
			// "Dir" with child "dir/File" becomes "Dir/File".
			return effectivePath.append(FsPath.fromPath(local.getName()));
		}
	}

	/**
	 * Reports the directory status and records it; returns whether the scan should descend into the directory.
	 */
	final boolean shouldDescend(
		@NotNull FsPath c,
		@Nullable StatusFileNode workInfo,
		@NotNull List<IndexWorktreeStatusEntry> wtRoot,
		@Nullable IndexTree parentTree,
		@NotNull ChangeType wtStatus,
		boolean forceScan,
		boolean processIndexedState,
		@NotNull StatusScanContext scanContext,
		@NotNull StatusVisitor visitor
	) throws IOException {
		// A null result means there is nothing to report. A directory that is itself a
		// working-tree root with a resolvable HEAD is reported as NESTED_ROOT and recorded as
		// empty, unless processIndexedState is set.
		final PathStatus g = computeStatusKind(c, workInfo, wtRoot, parentTree, forceScan, worktree, scanContext, config);
		if (g == null) {
			if (isLfsRepository(resolveWorkTreePath(c, worktree), config) && !processIndexedState) {
				GitStatusEntry v = new GitStatusEntry(c, c, null, WorkingTreeStatus.NESTED_ROOT, null);
				reportSubmoduleStatus(v, visitor);
				scanContext.cache.record(c, ChangeType.EMPTY);
			}
			return false;
		}

		final FileStatus h = g.getType();
		// A skipped directory outside the sparse rules is neither reported nor recorded. Every
		// other directory is reported, including skipped directories inside the sparse rules.
		if (h == FileStatus.SKIPPED && !isPathIgnored(c, scanContext.sparse)) {
			logMessage(" ... is skipped.");
			return false;
		} else {
			reportDirStatus(g, wtStatus, visitor);
		}

		// Ignored directories, and untracked ones when descendUntracked is off, are recorded as
		// empty so that the cache treats them as done without their content.
		if (h == FileStatus.IGNORED) {
			logMessage(" ... is ignored.");
			scanContext.cache.record(c, ChangeType.EMPTY);
			return false;
		}
		if (h == FileStatus.UNTRACKED && !descendUntracked) {
			logMessage(" ... is untracked, but not descending into untracked.");
			scanContext.cache.record(c, ChangeType.EMPTY);
			return false;
		}
		// Only directories that will be entered are recorded with the requested change type.
		scanContext.cache.record(c, wtStatus);
		return true;
	}

	void sendFileStatusesWith(
		FsPath posInWorktree,
		@NotNull VisitorInfo fileInfo,
		IndexWorktreeStatusEntry workInfo,
		@Nullable List<IndexWorktreeStatusEntry> wtRoot,
		@NotNull StatusScanContext scanContext,
		boolean adhocScan,
		@NotNull StatusVisitor visitor
	) throws IOException, GitException {
		// Each status is logged, handed to the visitor and its old path registered. The path is
		// marked scanned for ad-hoc scans, untracked statuses increment scanContext.depth, and the
		// path is collected into sent while assertions are on.
		sendFileStatuses(posInWorktree, fileInfo, workInfo, wtRoot, visitor, (Consumer<DetailedStatus>) j -> {
			logStatus(j, visitor);
			final FsPath oc = j.getOldPath();
			scanContext.entries.put(oc, oc);
			final FsPath c = j.getPath();
			if (adhocScan) {
				scanContext.cache.markScanned(c);
			}
			final WorkTreeFileStatus state = j.getWorkingTreeStatus().getType();
			if (state == WorkTreeFileStatus.UNTRACKED) {
				scanContext.depth++;
			}
			if (StatusScanner2.assertionsEnabled) {
				sent.add(c);
			}
		}, scanContext);
	}

	final void sendSubmoduleStatus(@NotNull FsPath c, @Nullable IndexWorktreeStatusEntry workingTree, boolean adhocScan, @NotNull StatusScanContext scanContext, @NotNull StatusVisitor visitor) throws IOException {
		// No snapshot entry means no status is reported, but an ad-hoc path is still marked
		// scanned below.
		final GitStatusEntry t = createSubmoduleStatus(c, workingTree, entryStates, scanContext.sparse);
		if (isTracing(false)) {
			logMessage(" Submodule status for " + c + " is " + t);
		}
		if (t != null) {
			final FsPath oc = t.getOrigPath();
			scanContext.entries.put(oc, oc);
			traceSubmodule(t, worktree);
			reportSubmoduleStatus(t, visitor);
		}
		if (adhocScan) {
			scanContext.cache.markScanned(c);
		}
	}

	private boolean isIncludedByCheckout(FsPath c, @Nullable StatusFileNode workInfo, @Nullable IndexTree parentTree, @NotNull StatusScanContext scanContext) throws IOException {
		// The status is computed as a forced scan with no extra entries. The result is true only
		// when a status exists and it is neither skipped nor ignored.
		final PathStatus g = computeStatusKind(c, workInfo, Collections.<IndexWorktreeStatusEntry>emptyList(), parentTree, true, worktree, scanContext, config);
		final FileStatus h = (g != null) ? g.getType() : null;
		return h != null && h != FileStatus.SKIPPED && h != FileStatus.IGNORED;
	}

	/**
	 * Returns whether the submodule entry is active, i.e. has no conflict stages or has our or their stage.
	 */
	boolean isSubmoduleActive(@Nullable IndexWorktreeStatusEntry entry) {
		// With no index entry, or an index entry without stage data, the gitlink counts as active.
		if (entry != null && IndexEntryView.entryOf(entry.getIndexEntry()) != null) {
			final ParentSlots slots = IndexEntryView.parentOf(entry.getIndexEntry());
			return slots == null || slots.has(ConflictStage.OURS) || slots.has(ConflictStage.THEIRS);
		}
		return true;
	}

	private static boolean isLfsFile(WorkTreeStatusEntry fileInfo, @Nullable IndexTree tree) {
		final boolean re;
		// The entry's ignored flag alone makes this true; otherwise the index tree's info must
		// exist and be valid.
		if (fileInfo != null && fileInfo.ignored) {
			re = true;
		} else {
			if (tree == null) {
				re = false;
			} else {
				final IndexEntryView s = tree.getInfo();
				re = s != null && s.isValid();
			}
		}
		return re;
	}

	private static boolean prepareLfsStates(@NotNull Repository6 repository, @NotNull GitCommandRunner commandRunner, boolean exact) throws GitException {
		final Path lfsObjectDir = repository.getGitDir().resolve("lfs/objects");
		// Returns false without running any command when lfs/objects is missing or holds nothing.
		if (!Files.isDirectory(lfsObjectDir)) {
			// There are no "lfs/objects"
			return false;
		}
		if (FileUtils2.isTreeEmpty(lfsObjectDir)) {
			// The "lfs/objects" folder is empty
			return false;
		}
		StatusScanner2.log.info("Updating Git-LFS states");
		final FilePath rootPath = new FilePath(repository.getDirectory());
		final IndexCommand indexCommand = new IndexCommand(rootPath, commandRunner);
		indexCommand.updateIndex(false, exact);
		return true;
	}

	private static boolean isExcluded(
		@NotNull FsPath nextPath,
		@NotNull StatusScanContext scanContext
	) throws IOException {
		try {
			// Checks whether the path, resolved under the admin root, is a working-tree root with
			// a resolvable HEAD. Invalid paths are rethrown as IOException.
			return isLfsRepository(scanContext.adminRoot.toPath(nextPath), scanContext.config);
		} catch (InvalidFsPathException jz1) {
			throw new IOException(jz1);
		}
	}

	private static void logStatus(@NotNull DetailedStatus j, @NotNull StatusVisitor visitor) {
		if (log.isTraceEnabled()) {
			// Trace line format "F <worktree> <index> path [old]", with a blank index symbol when
			// there is no index status.
			final char kindSymbol = j.getWorkingTreeStatus().getType().getSymbol();
			final IndexNode s = j.getIndexStatus();
			final char ch2 = s != null ? s.getType().getSymbol() : ' ';
			log.trace("F " + kindSymbol + " " + ch2 + " " + j.getPath() + " [" + j.getOldPath() + "]");
		}
		visitor.onEntryStatus(j);
	}

	private static void reportDirStatus(@NotNull PathStatus g, @NotNull ChangeType adhocScan, @NotNull StatusVisitor visitor) {
		if (log.isTraceEnabled()) {
			// Directories are traced as "D <symbol> path"; the change type is forwarded to the
			// visitor.
			final String kindSymbol = g.getType().getSymbol();
			log.trace("D " + kindSymbol + "   " + g.getPath());
		}
		visitor.onFileChange(g, adhocScan);
	}

	private static void reportSubmoduleStatus(@NotNull GitStatusEntry t, @NotNull StatusVisitor visitor) {
		if (log.isTraceEnabled()) {
			// Gitlinks are traced as "S <code> <index> path [orig]".
			final char kindSymbol = t.getWorkingTreeStatus().getCode();
			final IndexNode s = t.getIndexStatus();
			final char ch2 = s != null ? s.getType().getSymbol() : ' ';
			log.trace("S " + kindSymbol + " " + ch2 + " " + t.getPath() + " [" + t.getOrigPath() + "]");
		}
		visitor.onContentState(t);
	}

	private static Path resolveDirectory(Path dirFile) throws IOException, GitException {
		// Retrieve actual directory path without symlink
		while (Files.isSymbolicLink(dirFile)) {
			// Links are followed repeatedly. A relative target is resolved against the link's
			// parent without normalising, so /w/link pointing to ../real becomes /w/../real.
			Path link = Files.readSymbolicLink(dirFile);
			if (!link.isAbsolute()) {
				link = dirFile.getParent().resolve(link);
			}
			dirFile = link;
		}
		if (!Files.isDirectory(dirFile)) {
			throw new GitException("Path '" + dirFile + "' is not directory.");
		}
		return dirFile;
	}

	/**
	 * Convert path under *realPath* to effectivePath.
	 */
	static Path relocatePath(Path relEntry, Path realPath, Path effectivePath) throws IOException {
		// For example, relEntry /real/a/b with realPath /real and effectivePath /w/link gives
		// /w/link/a/b. With assertions on, both paths must resolve to the same real path, unless
		// the file does not exist.
		Path mappedRel = effectivePath.resolve(realPath.relativize(relEntry));
		if (assertionsEnabled) {
			try {
				Assertions.assertTrue(PathUtils.toRealPathNormalized(mappedRel).equals(PathUtils.toRealPathNormalized(relEntry)));
			} catch (NoSuchFileException e) {
				// the path may not exist
			}
		}
		return mappedRel;
	}

	static void assignPath(Path rel, FileStat stat, WorkTreeStatusEntry fileInfo) {
		fileInfo.filePath = rel;
		// A null stat sets isIgnored, clears ignored and drops the stored entry; a stat sets
		// ignored and stores it.
		if (stat == null) {
			fileInfo.isIgnored = true;
			fileInfo.ignored = false;
			fileInfo.entry = null;
		} else {
			fileInfo.ignored = true;
			fileInfo.entry = stat;
		}
	}

	private static boolean isIgnored(FsPath path, boolean directory, GitIgnore ignore) throws IOException {
		if (log.isDebugEnabled()) {
			log.debug("Checking ignore for " + path + " (directory=" + directory + ")");
		}
		return ignore.isIgnored(path, directory);
	}

	private static boolean isPathIgnored(@NotNull FsPath c, @Nullable GitIgnore ignore) throws IOException {
		// With no sparse rules every path counts as matched, so callers treat the path as
		// included.
		return (ignore == null || isIgnored(c, true, ignore));
	}

	private static FsPath resolveStatusPath(@NotNull FsPath c, @Nullable IndexWorktreeStatusEntry workInfo) {
		return pickPath(c, workInfo != null ? workInfo.getFileInfo() : null);
	}

	/**
	 * Returns c, or an object equal to it, in every branch.
	 */
	private static FsPath pickPath(@NotNull FsPath c, @Nullable FsPath tempUnused) {
		if (tempUnused == null)
			return c;
		if (c.equals(tempUnused)) {
			return tempUnused;
		}
		return c;
	}

	@Nullable
	private static GitStatusEntry createSubmoduleStatus(FsPath c, @Nullable IndexWorktreeStatusEntry workInfo, SubmoduleStatusSnapshot statesTemp, @Nullable GitIgnore sparse) throws IOException {
		// Paths missing from the snapshot produce no gitlink status at all.
		final FileStatusInfo states = statesTemp.get(c);
		if (states == null) {
			return null;
		}
		final FsPath loc = workInfo != null ? workInfo.getFileInfo() : c;
		final FsPath rel = pickPath(c, loc);

		final IndexEntryView s = workInfo != null ? workInfo.getIndexEntry() : null;
		final WorktreeEntry t = workInfo != null ? workInfo.getWorkingTreeEntry() : null;
		final ConflictType conflictKind = workInfo != null ? RepoIndex.conflictTypeOf(workInfo) : null;
		final boolean daux = s != null && s.isAssumeValid();
		boolean ia = s != null && s.isIntentToAdd();

		IndexStatus idxStatus = states.getStatus();
		WorkingTreeStatus wtPrefix = Assertions.requireNotNull(states.getState());
		// Skip-worktree submodules outside the sparse-checkout filter are not reported at all.
		if (ia) {
			if (!isPathIgnored(rel, sparse)) {
				return null;
			}
			wtPrefix = WorkingTreeStatus.SKIPPED;
		} else if (daux) {
			if (wtPrefix != WorkingTreeStatus.MODIFIED) {
				wtPrefix = WorkingTreeStatus.ASSUMED_UNCHANGED;
			} else {
				wtPrefix = WorkingTreeStatus.ASSUMED_MODIFIED;
			}
		}

		final Sha1Digest indexId = s != null ? s.getKey() : null;
		final Sha1Digest worktreeId = t != null ? ObjectIds.pickCommonId(indexId, t.getEntry()) : null;
		// An index part is built only when the snapshot has an index status and at least one
		// object id exists. It uses gitlink mode, with -1 for both the time and the stage fields.
		final IndexNode entryStatus = (idxStatus == null || (indexId == null && worktreeId == null)) ? null : new IndexNode(idxStatus, indexId, worktreeId, GitFileMode.GITLINK, conflictKind, daux, ia, -1, -1);

		return new GitStatusEntry(loc, rel, entryStatus, wtPrefix, states.getConflict());
	}

	@Nullable
	private static PathStatus computeStatusKind(
		@NotNull FsPath c,
		@Nullable StatusFileNode workInfo,
		@NotNull List<IndexWorktreeStatusEntry> wtRoot,
		@Nullable IndexTree parentCache,
		boolean adhocScan,
		@NotNull FilePath worktree,
		StatusScanContext scanContext,
		ConfigContext o
	) throws IOException {
		// These flags merge the node and every extra entry: any entry at all, any with an index
		// key, and any with a working-tree entry.
		boolean hasEntry = false;
		boolean indexEntry = false;
		boolean workTreeEntry = false;

		if (workInfo != null) {
			final IndexEntryView s = workInfo.getIndexEntry();
			final WorktreeEntry t = workInfo.getWorkingTreeEntry();
			hasEntry = true;
			indexEntry = s != null && s.getKey() != null;
			workTreeEntry = t != null;
		}

		for (IndexWorktreeStatusEntry tempWtNode : wtRoot) {
			final IndexEntryView s = tempWtNode.getIndexEntry();
			final WorktreeEntry t = tempWtNode.getWorkingTreeEntry();
			hasEntry = true;
			indexEntry |= s != null && s.getKey() != null;
			workTreeEntry |= t != null;
		}

		final FsPath rel = resolveStatusPath(c, !indexEntry && !workTreeEntry ? null : workInfo);

		FileStatus s;
		// A full parent tree (see the comment below) makes every non-root child skipped before
		// anything else is checked.
		final boolean contained = parentCache != null && parentCache.isFull();
		// A non-root directory whose Index entries all skip the working tree (sparse checkout) is
		// "skipped".
		if (contained && !rel.isRoot()) {
			s = FileStatus.SKIPPED;
		} else if (!adhocScan) {
			// Without an ad-hoc scan, a directory is tracked only if the index tree holds its
			// path; otherwise there is no status.
			if (!contained) {
				final IndexTree entries = scanContext.tree.walkPath(rel, new LookupResult());
				if (entries == null) {
					return null;
				} else {
					s = FileStatus.TRACKED;
				}
			} else {
				s = FileStatus.TRACKED;
			}
		} else if (!rel.isRoot() && !contained) {
			// For example, a non-root directory that is not ignored and not a nested repository is
			// tracked when it has entries with neither index keys nor working files, and untracked
			// otherwise.
			if (isIgnored(rel, true, scanContext.ignore)) {
				s = FileStatus.IGNORED;
			} else {
				if (isLfsRepository(resolveWorkTreePath(rel, worktree), o)) {
					return null;
				}
				if (hasEntry && !indexEntry && !workTreeEntry) {
					s = FileStatus.TRACKED;
				} else {
					s = FileStatus.UNTRACKED;
				}
			}
		} else {
			// Reached for the root, and for ad-hoc directories under a full parent, which are all
			// treated as tracked.
			s = FileStatus.TRACKED;
		}
		return new PathStatus(rel, s);
	}

	/**
	 * Reports the status of a single file entry to the consumer.
	 */
	private static void sendFileStatuses(
		final @NotNull FsPath c,
		@NotNull VisitorInfo fileInfo,
		@Nullable IndexWorktreeStatusEntry workInfo,
		@Nullable List<IndexWorktreeStatusEntry> wtRoot,
		@NotNull Cancellable cancellable,
		@NotNull Consumer consumer,
		@NotNull StatusScanContext scanContext
	) throws IOException, GitException {
		// Without an entry, or when neither the working tree nor the index yields an object id,
		// the file is reported as unversioned.
		if (workInfo == null || getLfsOid(workInfo) == null) {
			final DetailedStatus j = createUnversionedStatus(c, fileInfo, scanContext, c);
			if (j != null) {
				consumer.accept(j);
			}
		} else {
			final IndexEntryView s = workInfo.getIndexEntry();
			final WorktreeEntry t = workInfo.getWorkingTreeEntry();
			// The mode comes from the working-tree entry when present; otherwise the index entry
			// must exist.
			final GitFileMode indexMode = t != null ? t.getType() : Assertions.requireNotNull(s).getMode();

			final Sha1Digest indexId = s != null ? s.getKey() : null;
			final Sha1Digest worktreeId = t != null ? ObjectIds.pickCommonId(indexId, t.getEntry()) : null;
			// An entry with neither an index id nor a working-tree id is treated as a bug.
			if (indexId == null && worktreeId == null) {
				throw new BugException(workInfo.toString());
			}
			IndexWorktreeStatusEntry visibleEntry = workInfo;
			// An extra entry whose path equals c replaces workInfo as the entry being reported.
			if (wtRoot != null) {
				for (IndexWorktreeStatusEntry tempWtNode : wtRoot) {
					if (c.equals(tempWtNode.getFileInfo())) {
						visibleEntry = tempWtNode;
						break;
					}
				}
			}
			final IndexStatus idxStatus = WorkTreeStatusScanner.getEntryStatus(visibleEntry);
			final FsPath oldPath = visibleEntry.getFileInfo();
			if (idxStatus == null) {
				throw new BugException(oldPath.toString());
			}
			final FsPath rel = resolveStatusPath(c, visibleEntry);
			final boolean daux = (s != null && s.isAssumeValid());
			final boolean ia = (s != null && s.isIntentToAdd());
			// Without an index entry, the stat time and the stage default to zero.
			final long statTimeNs = s != null ? s.getModifiedTimeNanos() : 0L;
			final int collision = s != null ? s.getStage() : 0;
			final IndexNode entryStatus = new IndexNode(idxStatus, indexId, worktreeId, indexMode, RepoIndex.conflictTypeOf(visibleEntry), daux, ia, statTimeNs, collision);
			final LockOutcome ext;
			// The LFS lookup runs only when the context has a lookup and an index id exists;
			// otherwise the state is NONE.
			if (scanContext.callback != null && indexId != null) {
				ext = scanContext.callback.getState(scanContext.adminRoot, rel, oldPath, indexId);
				WorkTreeStatusScanner.traceMessage(rel, () -> "sendFileStati: lfsKind=" + ext.getState() + ";lock=" + ext.getLock());
			} else {
				ext = LockOutcome.NONE;
				WorkTreeStatusScanner.traceMessage(rel, () -> "sendFileStati: no LFS state");
			}
			// True when the file info is not flagged ignored and its data kind is a directory.
			final boolean submoduleActive = !fileInfo.isIgnored && fileInfo.getData() == FileKind.DIR;
			boolean scanSource = fileInfo.isTrackedOnly();
			if (scanSource && !submoduleActive) {
				final WorkTreeFileStatus ax;
				ContentInfo f;
				// Decision order for a present file: inaccessible content, then valid index info
				// with changes, then removal, then assume-valid, then no changes, then the kind of
				// change. For example, no changes with ADDED gives AS_INDEX, and changed content
				// gives AS_HEAD.
				if (!ia) {
					fileInfo.path = rel;
					f = scanContext.state.getModifications(visibleEntry, fileInfo, cancellable);
					if (f != null && f.isInaccessible()) {
						ax = WorkTreeFileStatus.INACCESSIBLE;
						scanSource = false;
					} else if (f != null && s != null && s.isValid()) {
						ax = WorkTreeFileStatus.SPARSE_MODIFIED;
						f = null;
					} else if (idxStatus == IndexStatus.REMOVED) {
						ax = getStatusKind(rel, scanContext.ignore);
					} else if (daux) {
						if (f == null) {
							ax = WorkTreeFileStatus.ASSUMED_UNCHANGED;
						} else {
							ax = WorkTreeFileStatus.ASSUMED_MODIFIED;
						}
					} else if (f == null) {
						if (idxStatus == IndexStatus.MODIFIED) {
							ax = WorkTreeFileStatus.AS_INDEX;
						} else if (idxStatus == IndexStatus.ADDED) {
							ax = WorkTreeFileStatus.AS_INDEX;
						} else {
							ax = WorkTreeFileStatus.UNCHANGED;
						}
					} else {
						if (f.isContentChanged()) {
							ax = WorkTreeFileStatus.AS_HEAD;
						} else {
							ax = WorkTreeFileStatus.MODIFIED;
						}
					}
				} else {
					ax = WorkTreeFileStatus.SKIPPED;
					f = null;
				}
				// These time and size flags are all false whenever there is no content info, for
				// example for skipped or sparse-modified files.
				boolean t02 = f != null && f.isTimeChanged();
				boolean c02 = f != null && f.isSizeChanged();
				boolean t01rev = f != null && f.isTimeChangedReverse();
				boolean c01rev = f != null && f.isSizeChangedReverse();
				// A content comparison is produced only for conflicted entries that have content
				// info.
				final ContentComparison contentComparison = idxStatus == IndexStatus.CONFLICTED && f != null ? ContentComparison.compare(f) : null;
				final StatusRequest v = new StatusRequest(ax, t02, c02, t01rev, c01rev, contentComparison);

				List<DetailedStatus> statuses = Collections.<DetailedStatus>emptyList();
				boolean duplicateStatus = false;
				// Each other entry decides the duplicate flag in turn, so the last non-self entry
				// wins. An ADDED path paired with a REMOVED path in the same directory also yields
				// an extra MISSING status for the removed path.
				if (wtRoot != null) {
					statuses = new ArrayList<DetailedStatus>();
					for (IndexWorktreeStatusEntry tempWtNode : wtRoot) {
						final IndexEntryView s2 = tempWtNode.getIndexEntry();
						final WorktreeEntry t2 = tempWtNode.getWorkingTreeEntry();
						final IndexStatus idxStatus2 = WorkTreeStatusScanner.getEntryStatus(tempWtNode);
						final FsPath oldPath2 = tempWtNode.getFileInfo();
						if (rel.equals(oldPath2)) {
							// the entry itself
						} else if (!rel.requireParent().equals(oldPath2.requireParent())) {
							duplicateStatus = true;
						} else if (idxStatus == IndexStatus.ADDED && idxStatus2 == IndexStatus.REMOVED) {
							// For example, with rel a/new ADDED and a/old REMOVED, a MISSING
							// status is added for a/old that carries a/new's index id.
							final Sha1Digest cid = ObjectIds.pickCommonId(indexId, getLfsOid(tempWtNode));

							final GitFileMode indexMode2 = t2 != null ? t2.getType() : s2 != null ? s2.getMode() : null;
							final StatusRequest v2 = new StatusRequest(WorkTreeFileStatus.MISSING, false, false, false, false, contentComparison);
							final IndexNode e2 = new IndexNode(Assertions.requireNotNull(idxStatus2), indexId, cid, indexMode2, RepoIndex.conflictTypeOf(tempWtNode), false, ia, s2 != null ? s2.getModifiedTimeNanos() : 0L, s2 != null ? s2.getStage() : 0L);
							duplicateStatus = false;
							statuses.add(new DetailedStatus(oldPath2, oldPath2, false, PathChangeKind.none, e2, v2, ext, 0L, 0L));
						} else {
							duplicateStatus = true;
						}
					}
				}
				final PathChangeKind duplicateStatus2 = duplicateStatus ? PathChangeKind.duplicate : PathChangeKind.compare(oldPath, rel);
				// Size comes from the file info and the modified time is divided by 1000000; for
				// example, 5000000000 becomes 5000.
				final DetailedStatus j = new DetailedStatus(oldPath, rel, scanSource, duplicateStatus2, entryStatus, v, ext, fileInfo.getSize(), fileInfo.getModifiedTime() / 1000000L);
				consumer.accept(j);
				logStatusTrace(j, "sendFileStati");
				// Extra statuses are sent after the main one, so the consumer sees the primary
				// path first.
				for (DetailedStatus s2 : statuses) {
					consumer.accept(s2);
					logStatusTrace(s2, "sendFileStati: duplicate");
				}
			} else {
				// Decision order for a missing or unscanned file: intent-to-add, then ignored
				// flag, then assume-valid, then removal, then a directory that is a nested
				// repository, and finally missing.
				WorkTreeFileStatus visibleStatus;
				if (ia) {
					if (!isPathIgnored(rel, scanContext.sparse)) {
						WorkTreeStatusScanner.traceMessage(rel, () -> "sendFileStati: not covered by sparse checkout");
						return;
					}
					visibleStatus = WorkTreeFileStatus.SKIPPED;
				} else if (fileInfo.isIgnored) {
					visibleStatus = WorkTreeFileStatus.INACCESSIBLE;
				} else if (daux) {
					visibleStatus = WorkTreeFileStatus.ASSUMED_MODIFIED;
				} else if (idxStatus == IndexStatus.REMOVED) {
					visibleStatus = WorkTreeFileStatus.DELETED;
				} else if (submoduleActive && isExcluded(rel, scanContext)) {
					visibleStatus = WorkTreeFileStatus.MODIFIED;
				} else {
					visibleStatus = WorkTreeFileStatus.MISSING;
				}

				ContentComparison ax02;
				// Conflicts deleted by them or added by us compare as equal to ours; conflicts
				// deleted by us or added by them compare as equal to theirs; others get no
				// comparison.
				if (idxStatus == IndexStatus.CONFLICTED) {
					final ConflictType conflictKind = RepoIndex.conflictTypeOf(visibleEntry);
					if (conflictKind != ConflictType.DELETED_BY_THEM && conflictKind != ConflictType.ADDED_BY_US) {
						if (conflictKind != ConflictType.DELETED_BY_US && conflictKind != ConflictType.ADDED_BY_THEM) {
							ax02 = null;
						} else {
							ax02 = ContentComparison.equalsTheirs;
						}
					} else {
						ax02 = ContentComparison.equalsOurs;
					}
				} else {
					ax02 = null;
				}
				StatusRequest v = new StatusRequest(visibleStatus, false, false, false, submoduleActive, ax02);
				PathChangeKind duplicateStatus = PathChangeKind.compare(oldPath, rel);
				// Nothing was read from disk on this path, so the scanned flag, the size and the
				// time are all reported as false or zero.
				DetailedStatus j = new DetailedStatus(oldPath, rel, false, duplicateStatus, entryStatus, v, ext, 0L, 0L);
				consumer.accept(j);
				logStatusTrace(j, "sendFileStati");
			}
		}
	}

	private static void logStatusTrace(DetailedStatus j, String m) {
		WorkTreeStatusScanner.traceMessage(j.getPath(), () -> {
			final StatusRequest workInfo = j.getWorkingTreeStatus();
			final IndexNode p = j.getIndexStatus();
			final LockOutcome ext = j.getConflictStatus();
			final LfsLock lock = ext.getLock();
			return m + ": workingTreeStatus=" + workInfo.getType() + ";indexStatus=" + (p != null ? p.getType() : "<null>") + ";lfsState=" + ext.getState() + ";lfsLock=" + (lock != null ? lock.getOwner() : "<null>");
		});
	}

	@Nullable
	private static Sha1Digest getLfsOid(@NotNull IndexWorktreeStatusEntry workInfo) {
		final WorktreeEntry t = workInfo.getWorkingTreeEntry();
		// Prefers the id from the working-tree entry and falls back to the index entry's id.
		if (WorktreeEntry.entryOf(t) != null) {
			return WorktreeEntry.entryOf(t);
		}
		return IndexEntryView.entryOf(workInfo.getIndexEntry());
	}

	@Nullable
	private static DetailedStatus createUnversionedStatus(@NotNull FsPath c, @NotNull VisitorInfo fileInfo, @NotNull StatusScanContext scanContext, @NotNull FsPath rel) throws IOException {
		// Returns null when the file info reports false from isTrackedOnly, so nothing is sent for
		// it.
		if (!fileInfo.isTrackedOnly()) {
			WorkTreeStatusScanner.traceMessage(c, () -> "createUnversionedStatus: no fileInfo exists");
			return null;
		}
		final WorkTreeFileStatus ax = getStatusKind(c, scanContext.ignore);
		// Attributes are looked up only when the context has an LFS lookup; untracked files never
		// carry a lock.
		final FailureHandling unversionedState = scanContext.callback != null ? scanContext.attributes.findAttributes(c) : null;
		LockOutcome unversionedExt = unversionedState != null ? new LockOutcome(unversionedState, null) : LockOutcome.NONE;
		final DetailedStatus j = new DetailedStatus(rel, c, true, PathChangeKind.none, null, new StatusRequest(ax, false, false, false, false, null), unversionedExt, fileInfo.getSize(), fileInfo.getModifiedTime() / 1000000L);
		logStatusTrace(j, "createUnversionedStatus");
		return j;
	}

	@NotNull
	private static WorkTreeFileStatus getStatusKind(@NotNull FsPath c, @NotNull GitIgnore ignore) throws IOException {
		if (isIgnored(c, false, ignore)) {
			return WorkTreeFileStatus.IGNORED;
		} else {
			return WorkTreeFileStatus.UNTRACKED;
		}
	}

	private static boolean isLfsRepository(Path path, ConfigContext o) {
		// Four checks in order, any of which returns false: a .git entry exists, an admin
		// directory is found, the path is a working-tree root, and the repository opens with a
		// resolvable HEAD.
		final Path gitDir = FsPath.resolveInto(path, GitRepository.gitDirName);
		if (!Files.exists(gitDir))
			return false;

		final Path refs = GitRepository.findAdminDir(path, o.getDir());
		if (refs == null)
			return false;

		if (!GitRepository.isWorkingTreeRoot(path, o))
			return false;

		try {
			// openRepository throws GitException undeclared; this keeps the catch clause valid
			if (false) throw (GitException) null;
			try (GitRepository s = GitRepository.openRepository(path, null, o)) {
				s.resolveHead();
			}
			return true;
		} catch (GitException jy1) {
			return false;
		}
	}

	@NotNull
	private static Path resolveWorkTreePath(@NotNull FsPath path, FilePath worktree) throws IOException {
		final Path p;
		try {
			// Invalid paths are rethrown as IOException so that callers handle only I/O failures.
			p = worktree.toPath(path);
		} catch (InvalidFsPathException jz1) {
			throw new IOException(jz1);
		}
		return p;
	}

	private static void logMessage(String message) {
		if (debugEnabled)
			log.info(message);
		else
			log.debug(message);
	}

	private static boolean isTracing(boolean trace) {
		if (debugEnabled) {
			return true;
		} else {
			return trace ? log.isTraceEnabled() : log.isDebugEnabled();
		}
	}

	private static void traceSubmodule(GitStatusEntry t, FilePath w) {
		// Matches either the current path or the original path by a case-insensitive suffix.
		if (tracePath != null && (EscapeUtil.toLowerCase(t.getPath().getPathString()).endsWith(tracePath.toLowerCase()) || EscapeUtil.toLowerCase(t.getOrigPath().getPathString()).endsWith(tracePath.toLowerCase()))) {
			log.info("trace: " + t.toString() + " (" + w.getRootPath() + ")");
		}
	}

	@Nullable
	private static Sha1Digest readLfsPointer(@NotNull RepoPaths paths, @NotNull FsPath path, @NotNull GitBlobHasher hasher) throws Cancellation, InvalidFsPathException, RepositoryException {
		try {
			final Path p = paths.toPath(path);
			final long size = Files.size(p);
			// Files over 1024 bytes are not treated as pointers, and null is returned without
			// reading them.
			if (size > 1024) {
				return null;
			}
			final byte[] src;
			// CRLF pairs are turned into LF before hashing, so a pointer checked out with Windows
			// line endings hashes like the stored blob.
			try (InputStream stream = new PatternReplacingInputStream(Files.newInputStream(p), new byte[]{'\r', '\n'}, new byte[]{'\n'})) {
				src = FileUtils2.readAllBytes(stream);
			}
			return hasher.hashStream(new ByteArrayInputStream(src), src.length, Cancellable.NOT_CANCELLED, null);
		} catch (NoSuchFileException e) {
			return null;
		} catch (IOException e) {
			throw new RepositoryException(e);
		}
	}

	public static boolean isLfsPointer(@NotNull Sha1Digest objectId, @NotNull GitRepository repository) {
		try {
			return (Boolean) Assertions.requireNotNull(repository.readObject(objectId, stream -> {
				try {
					try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
						final String version = reader.readLine();
						// The first line must start with "version "; an empty object fails here.
						if (version == null || !version.startsWith("version "))
							return false;

						boolean foundOid = false;
						boolean foundSize = false;
						String line = reader.readLine();
						// Scans the remaining lines for the oid and size prefixes; both must
						// appear for the blob to count as a pointer.
						while (line != null) {
							if (line.startsWith("oid sha256:")) {
								final String oid = line.substring("oid sha256:".length());
								if (oid.length() != 64 && StringUtils.consistsOnlyOfChars(oid, "0123456789abcdef"))
									return false;
								foundOid = true;
							} else if (line.startsWith("size")) {
								foundSize = true;
							}
							line = reader.readLine();
						}

						return foundOid && foundSize;
					}
				} catch (IOException e) {
					throw new GitException(e);
				}
			}, true));
		} catch (GitException jy1) {
			// Failures while reading the object are logged as warnings, and the blob is treated as
			// not being a pointer.
			log.warn(jy1.getMessage());
			return false;
		}
	}
}

/*
 * Gathers per-repository status settings once and then builds a StatusScanner2 for each run.
 * create reads the untracked-directory property, the LFS-state property and the LFS lock switch,
 * then hands them to createWith. createWith checks for a working tree, reads core.sparsecheckout
 * and, in compatible mode, core.precomposeunicode, creates the WorkTreeStatusScanner, locates the
 * global excludes file and decides whether LFS is on. scan then initializes that shared scanner
 * for the run, loads the submodule snapshot and the LFS locks, and passes everything to a new
 * StatusScanner2.
 */
package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Status scan setup for one repository; {@link #scan} creates the scanner for a run.
 */
public class StatusScanSetup {

  /**
   * Whether untracked directories are descended into.
   */
  private final boolean descendUntracked;

  /**
   * Cache options taken from the filter: they supply the scanner mode at creation, and the
   * git-compatible and fast-status flags on each scan.
   */
  private final ScanCache options;

  /**
   * Creation time in milliseconds.
   */
  private final long startTime;

  private final FilePath root;

  /**
   * Git admin directory.
   */
  private final Path adminRoot;

  /**
   * A single scanner shared by every scan call; scan re-initializes it each time before taking its
   * snapshot.
   */
  private final WorkTreeStatusScanner statusScanner;

  /**
   * Taken from the scanner's status source rather than directly from the RepoIndex passed to
   * createWith.
   */
  private final RepoIndex repoIndex;

  final ScanSettings settings;

  /**
   * Sparse checkout may be active when config has `core.sparsecheckout`.
   */
  private final boolean sparseCheckout;

  /**
   * Value of `core.precomposeunicode` from the Git config, or null if it was not read.
   */
  private final Boolean precomposeUnicode;

  private final ConfigContext configContext;

  private final boolean disableCustomFilters;

  /**
   * Location of the global ignore file, if there is one.
   */
  private final Path globalIgnoreFile;

  /**
   * Creates a scanner using the configured status properties.
   */
  public static StatusScanSetup create(RepoIndex repoIndex, @NotNull ScanFilter context) throws GitException {
    boolean evaluateLfsState = StatusScanner2.secondaryProp.getValueSynchronized();
    // Each property is read once under its lock, and the LFS-state value is reused for two
    // parameters. forceTreatAsLfs and disableCustomFilters are false on this path.
    return createWith(repoIndex, context, StatusScanner2.primaryProp.getValueSynchronized(), evaluateLfsState, LfsLockCache.isEnabled(), evaluateLfsState, false, false);
  }

  /**
   * Tells whether the repository's Git directory contains the LFS directory.
   */
  public static boolean hasLfsDirectory(@NotNull GitRepository repository) {
    // The LFS directory is resolved under the Git directory, not under the working tree.
    return Files.isDirectory(FsPath.resolveInto(repository.getGitDir(), StatusScanner2.lfsPath));
  }

  private StatusScanSetup(FilePath root, Path adminRoot, WorkTreeStatusScanner statusScanner, ScanSettings settings, boolean descendUntracked, ScanCache options, boolean sparseCheckout, @Nullable Boolean precomposeUnicode, @Nullable Path globalIgnoreFile, ConfigContext configContext, long startTime, boolean disableCustomFilters) {
    this.root = root;
    this.adminRoot = adminRoot;
    this.statusScanner = statusScanner;
    this.settings = settings;
    this.repoIndex = statusScanner.getStatusSource();
    this.descendUntracked = descendUntracked;
    this.options = options;
    this.sparseCheckout = sparseCheckout;
    this.precomposeUnicode = precomposeUnicode;
    this.globalIgnoreFile = globalIgnoreFile;
    this.configContext = configContext;
    this.startTime = startTime;
    this.disableCustomFilters = disableCustomFilters;
  }

  @NotNull
  public IndexChanges getIndexChanges() {
    return this.repoIndex.getWalkState();
  }

  @NotNull
  public WorkTreeStatusScanner getStatusScanner() {
    return this.statusScanner;
  }

  @NotNull
  public ScanSettings getSettings() {
    return this.settings;
  }

  /**
   * Creates the scanner for one run over the given index.
   */
  public StatusScanner2 scan(Index index, ScanFilter context) throws GitException {
    boolean ignoreCase = this.settings.isIgnoreCase();
    if (StatusScanner2.log.isDebugEnabled()) {
      StatusScanner2.log.debug("Scanning " + index + " (ignoreCase=" + ignoreCase + ")");
    }

    GitRepository repository = context.getRepository();
    Path path = repository.requireWorkTree();
    // Prepares the shared scanner for this run before its snapshot is taken and used below for the
    // submodule snapshot and the tree lookups.
    this.statusScanner.initialize(ignoreCase, this.options.getGitCompatible(), this.options.getFastStatus(), repository);
    TreeFinder treeFinder = this.statusScanner.getSnapshot();
    SubmoduleStatusSnapshot snapshot = SubmoduleStatusSnapshot.load(new WorkingTreeContext(path, this.configContext, repository.getConfig(), this.statusScanner.getStatusSource()), this.statusScanner, treeFinder, ignoreCase);
    WritableConfig config = repository.getConfig();
    // Lock evaluation is requested only when LFS is enabled and lock evaluation is on; otherwise
    // loadLocks receives false.
    LfsLockCache lfsCache = LfsLockCache.loadLocks(repository, this.settings.isLfsEnabled() && this.settings.isEvaluateLfsLocks());
    return new StatusScanner2(this.root, this.adminRoot, this.statusScanner, this.settings, this.descendUntracked, this.sparseCheckout, this.precomposeUnicode, this.globalIgnoreFile, this.configContext, context.getGitExecutable(), this.startTime, this.disableCustomFilters, repository, config, path, lfsCache, treeFinder, index, snapshot);
  }

  /**
   * Creates a scanner with explicitly given scan options.
   */
  static StatusScanSetup createWith(RepoIndex repoIndex, @NotNull ScanFilter context, boolean descendUntracked, boolean evaluateLfsState, boolean evaluateLfsLocks, boolean includeIgnored, boolean forceTreatAsLfs, boolean disableCustomFilters) throws GitException {
    // Taken before any config is read, so the stored start time covers the whole setup.
    long startTime = System.currentTimeMillis();
    GitRepository repository = context.getRepository();
    Path path = repository.getWorkTree();
    // Without a working tree there is nothing to scan, so setup fails with a GitException.
    if (path == null) {
      throw new GitException("Repository has no working tree.");
    } else {
      boolean sparseCheckout = Repository6.getConfigBoolean(repository, "core", "sparsecheckout", false);
      // Read only in compatible mode; otherwise it is null, which keeps "not read" distinct from
      // false.
      Boolean precomposeUnicode = context.getCompatibleMode() ? Boolean.valueOf(Repository6.getConfigBoolean(repository, "core", "precomposeunicode", false)) : null;
      ConfigContext configContext = repository.getOptions();
      ScanCache options = context.getOptions();
      WorkTreeStatusScanner statusScanner = WorkTreeStatusScanner.createUnchecked(repoIndex, repository, configContext, options.getMode());
      FilePath root = new FilePath(path);
      Path gitAdminRoot = repository.getGitDir();
      Path globalIgnoreFile = StatusScanner2.findExcludesFile(path, repository.getConfig(), configContext);
      // forceTreatAsLfs turns LFS on even when the Git directory has no LFS directory.
      boolean lfsEnabled = hasLfsDirectory(repository) || forceTreatAsLfs;
      boolean indexReread = repoIndex.isIndexReread();
      ScanSettings settings = new ScanSettings(indexReread, lfsEnabled, evaluateLfsState, evaluateLfsLocks, includeIgnored);
      if (WorkTreeStatusScanner.isTracing()) {
        StatusScanner2.log.info("Creating status scanner for " + path);
        StatusScanner2.log.info("  root=" + descendUntracked);
        StatusScanner2.log.info("  gitAdminRoot=" + gitAdminRoot);
        StatusScanner2.log.info("  ignoreCase=" + indexReread);
        StatusScanner2.log.info("  lfsEnabled=" + lfsEnabled);
        StatusScanner2.log.info("  descendUntracked=" + descendUntracked);
        StatusScanner2.log.info("  evaluateLfsState=" + evaluateLfsState);
        StatusScanner2.log.info("  evaluateLfsLocks=" + evaluateLfsLocks);
        StatusScanner2.log.info("  forceTreatAsLfs=" + forceTreatAsLfs);
        // The "(actually: false)" suffix marks LFS options that were requested while LFS itself is
        // off.
        StatusScanner2.log.info("  evaluateLfsState=" + evaluateLfsState + (!lfsEnabled ? " (actually: false)" : ""));
        StatusScanner2.log.info("  evaluateLfsLocks=" + evaluateLfsLocks + (!lfsEnabled ? " (actually: false)" : ""));
        StatusScanner2.log.info("  sparseCheckout=" + sparseCheckout);
        StatusScanner2.log.info("  composeFileNames=" + precomposeUnicode);
        StatusScanner2.log.info("  globalIgnoreFile=" + globalIgnoreFile);
        StatusScanner2.log.info("  disableCustomFilters=" + disableCustomFilters);
      }

      return new StatusScanSetup(root, gitAdminRoot, statusScanner, settings, descendUntracked, options, sparseCheckout, precomposeUnicode, globalIgnoreFile, configContext, startTime, disableCustomFilters);
    }
  }
}

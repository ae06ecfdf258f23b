package norterex;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git-Flow operations: starting and finishing features, releases, hotfixes and support
 * branches. The public flows check their input and hand the work to the implementation, which
 * either runs the git commands itself or calls the external git-flow command line. The static
 * helpers derive branch, tag and version names from the configured prefixes.
 */
public abstract class FlowOperations {

  /**
   * Merge strategy for finishing a release or hotfix when nothing else is chosen: always a merge
   * commit.
   */
  public static final MergeStrategy NO_FF_MODE = MergeStrategy.NO_FF;

  private static final Logger2 LOG = Log.getLogger("norterex.gitflow");

  protected final GitFlowConfig config;
  protected final GitFlowService service;
  /**
   * Set by implementations whose branch operations work on the local refs only.
   */
  protected final boolean localOnly;

  protected FlowOperations(@NotNull GitFlowConfig config, @NotNull GitFlowService service, boolean localOnly) {
    this.config = config;
    this.service = service;
    this.localOnly = localOnly;
  }

  // ---------------------------------
  // --- Implementation steps --------
  // ---------------------------------

  protected abstract CommitRef3 createBranch(@NotNull String name, @Nullable CommitRef3 base, BranchComparator comparator,
                                             @NotNull ChangeListener6 listener, @NotNull OutputListener outputListener) throws GitException;

  protected abstract void finishBranch(@NotNull CommitRef3 branch, @Nullable String message, @NotNull FinishMode mode, boolean tag, boolean fetch,
                                       @NotNull BranchComparator comparator, @NotNull ChangeListener6 listener,
                                       @NotNull OutputListener outputListener) throws GitException;

  protected abstract void finishBranchWithMerge(@NotNull CommitRef3 branch, boolean tag, boolean fetch, @NotNull BranchComparator comparator,
                                                DivergedBaseHandler divergedHandler, @Nullable GlobalStashSettingsProvider stashSettingsProvider,
                                                @NotNull ChangeListener6 listener, @NotNull OutputListener outputListener,
                                                @Nullable ShellScope shellScope) throws GitException;

  protected abstract CommitRef3 createBranchOrNot(@NotNull String name, @Nullable CommitRef3 base, boolean createDevelopBranchFirst,
                                                  @NotNull BranchComparator comparator, @NotNull ChangeListener6 listener,
                                                  @NotNull OutputListener outputListener) throws GitException;

  protected abstract void finishWithRebase(@NotNull CommitRef3 branch, boolean fetch, boolean fastForward, @Nullable CommitRef3 base,
                                           boolean pushTags, boolean preserveMerges, boolean tag, @Nullable String message,
                                           @NotNull BranchComparator comparator, @NotNull TagOverwritePolicy overwritePolicy,
                                           @NotNull ChangeListener6 listener, @NotNull OutputListener outputListener) throws GitException;

  /**
   * Initializes Git-Flow for the repository with the configuration.
   */
  public abstract void run(boolean force, @NotNull OutputListener outputListener) throws GitException;

  protected abstract CommitRef3 startBranch(@NotNull String version, @Nullable CommitRef3 base, boolean fetch,
                                            @NotNull BranchComparator comparator, @NotNull ChangeListener6 listener,
                                            @NotNull OutputListener outputListener) throws GitException;

  protected abstract void finishWithStrategy(@NotNull CommitRef3 branch, boolean fetch, boolean fastForward, @Nullable CommitRef3 base,
                                             boolean pushTags, boolean preserveMerges, @Nullable String message,
                                             @NotNull MergeStrategy mergeStrategy, @NotNull BranchComparator comparator,
                                             @NotNull TagOverwritePolicy overwritePolicy, @NotNull ChangeListener6 listener,
                                             @NotNull OutputListener outputListener) throws GitException;

  protected abstract CommitRef3 createFromTag(@NotNull String version, @Nullable NamedRef2 start, boolean fetch,
                                              @NotNull ChangeListener6 listener, @NotNull OutputListener outputListener) throws GitException;

  // ---------------------------------
  // --- Flows -----------------------
  // ---------------------------------

  /**
   * Starts a feature branch with the given name from the start commit.
   */
  public CommitRef3 startNamedBranch(@NotNull String name, @Nullable CommitRef3 start, @NotNull BranchComparator comparator,
                                     @NotNull ChangeListener6 listener, @NotNull OutputListener outputListener) throws GitException {
    return createBranch(name, start, comparator, listener, outputListener);
  }

  /**
   * Finishes a feature branch; with delete the branch is removed afterwards.
   */
  public void finishBranchFlow(@NotNull CommitRef3 branch, @Nullable String message, @NotNull FinishMode mode, boolean delete, boolean fetchPush,
                               @NotNull BranchComparator comparator, @NotNull ChangeListener6 listener,
                               @NotNull OutputListener outputListener) throws GitException {
    Assertions.assertTrue(config.isFeature(branch));
    finishBranch(branch, message, mode, delete, fetchPush, comparator, listener, outputListener);
  }

  /**
   * Integrates the base into a feature branch by rebasing the feature onto it.
   */
  public void finishMergeFlow(@NotNull CommitRef3 branch, boolean fetch, boolean rebase, @NotNull BranchComparator comparator,
                              @NotNull DivergedBaseHandler divergedHandler, @Nullable GlobalStashSettingsProvider stashSettingsProvider,
                              @NotNull ChangeListener6 listener, @NotNull OutputListener outputListener,
                              @Nullable ShellScope shellScope) throws GitException {
    Assertions.assertTrue(config.isFeature(branch));
    finishBranchWithMerge(branch, fetch, rebase, comparator, divergedHandler, stashSettingsProvider, listener, outputListener, shellScope);
  }

  /**
   * Starts a release branch for the version from the base.
   */
  public CommitRef3 startBranchFlow(@NotNull String version, @Nullable CommitRef3 base, boolean fetch, @NotNull BranchComparator comparator,
                                    @NotNull ChangeListener6 listener, @NotNull OutputListener outputListener) throws GitException {
    return startBranch(version, base, fetch, comparator, listener, outputListener);
  }

  /**
   * Finishes a release branch with the merge strategy.
   */
  public void finishStrategyFlow(@NotNull CommitRef3 branch, boolean fetch, boolean fastForward, @Nullable CommitRef3 base, boolean pushTags,
                                 boolean preserveMerges, @Nullable String message, @NotNull MergeStrategy mergeStrategy,
                                 @NotNull BranchComparator comparator, @NotNull TagOverwritePolicy overwritePolicy,
                                 @NotNull ChangeListener6 listener, @NotNull OutputListener outputListener) throws GitException {
    Assertions.assertTrue(config.isRelease(branch));
    finishWithStrategy(branch, fetch, fastForward, base, pushTags, preserveMerges, message, mergeStrategy, comparator, overwritePolicy, listener, outputListener);
  }

  /**
   * Finishes a hotfix branch.
   */
  public void finishRebaseFlow(@NotNull CommitRef3 branch, boolean fetch, boolean fastForward, @Nullable CommitRef3 base, boolean pushTags,
                               boolean preserveMerges, boolean tag, @Nullable String message, @NotNull BranchComparator comparator,
                               @NotNull TagOverwritePolicy overwritePolicy, @NotNull ChangeListener6 listener,
                               @NotNull OutputListener outputListener) throws GitException {
    Assertions.assertTrue(config.isHotfix(branch));
    finishWithRebase(branch, fetch, fastForward, base, pushTags, preserveMerges, tag, message, comparator, overwritePolicy, listener, outputListener);
  }

  /**
   * Starts a hotfix branch with the given name from the base.
   */
  public CommitRef3 createTracked(@NotNull String name, @Nullable CommitRef3 base, boolean createDevelopBranchFirst, @NotNull BranchComparator comparator,
                                  @NotNull ChangeListener6 listener, @NotNull OutputListener outputListener) throws GitException {
    return createBranchOrNot(name, base, createDevelopBranchFirst, comparator, listener, outputListener);
  }

  /**
   * Starts a support branch for the version from the start.
   */
  public CommitRef3 startBranch(@NotNull String version, @Nullable NamedRef2 start, boolean fetch, @NotNull ChangeListener6 listener,
                                @NotNull OutputListener outputListener) throws GitException {
    return createFromTag(version, start, fetch, listener, outputListener);
  }

  /**
   * Switches Git-Flow off: all Git-Flow entries are removed from the repository configuration.
   */
  public void execute() throws SourceException, GitStateException {
    GitFlowConfig.clearConfig(service.getRepositoryState());
  }

  /**
   * Configures Git-Flow for the repository.
   */
  public void execute(boolean force, @NotNull OutputListener outputListener) throws GitException {
    run(force, outputListener);
  }

  // ---------------------------------
  // --- Steps shared by the implementations
  // ---------------------------------

  /**
   * Takes a snapshot of the refs now, so a later check can tell whether a branch moved meanwhile.
   */
  @NotNull
  protected BranchDivergenceChecker createDivergenceChecker() throws GitException {
    return new BranchDivergenceChecker(Repository4.read(service.getRepositoryState().getHandle(), false));
  }

  /**
   * The configured base of the branch, or the default base; kind names the branch type for the
   * log.
   */
  @NotNull
  protected CommitRef3 findBase(@NotNull CommitRef3 branch, @NotNull CommitRef3 defaultBase, @NotNull String kind) {
    final CommitRef3 base = config.getBaseBranch(branch, false);
    LOG.info("Base of " + kind + " " + branch.getName() + ": " + (base != null ? base.getName() : defaultBase.getName()));
    return base != null ? base : defaultBase;
  }

  /**
   * The remote of the first ref that has one, directly or through its tracked branch; otherwise
   * the configured remote.
   */
  @NotNull
  protected Textual findRemote(@NotNull CommitRef3[] refs) throws GitException {
    for (CommitRef3 ref : refs) {
      if (ref.hasRemote()) {
        return ref.getRemote();
      }
      final CommitRef3 tracked = findTrackedBranch(ref);
      if (tracked != null && tracked.hasRemote()) {
        return tracked.getRemote();
      }
    }
    return config.getRemoteRef();
  }

  @Nullable
  protected CommitRef3 findTrackedBranch(@NotNull CommitRef3 branch) throws GitException {
    return RemoteConfig.load(service.getRepositoryState()).getUpstreamRef(branch);
  }

  protected void pushBranch(@NotNull CommitRef3 branch, @NotNull Textual remote, @NotNull OutputListener outputListener) throws GitException {
    service.publishBranch(branch, CommitRef3.remoteTrackingRef(remote, branch), true, outputListener);
  }

  /**
   * Fails when the branch moved since the snapshot, or, with remote, when it has diverged from its
   * tracked branch and the comparator does not accept that.
   */
  protected void checkDiverged(@NotNull CommitRef3 branch, boolean remote, @NotNull BranchComparator comparator,
                               @NotNull BranchDivergenceChecker checker, @NotNull OutputListener outputListener) throws GitException {
    if (checker.hasDiverged(branch, service.getRepositoryState())) {
      throw new GitException("Branch '" + branch.getNameWithoutRemote() + "' has been changed meanwhile.");
    }
    if (remote) {
      final CommitRef3 tracked = findTrackedBranch(branch);
      if (tracked != null && comparator.isDiverged(branch, tracked)) {
        throw new GitException("Branch '" + branch.getNameWithoutRemote() + "' has diverged from '" + tracked.getName() + "'.");
      }
    }
  }

  /**
   * Deletes the branch, with deleteRemote also its tracked branch, and refreshes the branches.
   */
  protected void deleteBranch(@NotNull CommitRef3 branch, boolean deleteRemote, @NotNull ChangeListener6 listener,
                              @NotNull OutputListener outputListener) throws GitException {
    final CommitRef3 tracked = deleteRemote ? findTrackedBranch(branch) : null;
    service.deleteBranch(branch, outputListener);
    if (tracked != null) {
      service.deleteBranch(tracked, outputListener);
    }
    service.refresh(listener, outputListener);
  }

  // ---------------------------------
  // --- Names -----------------------
  // ---------------------------------

  /**
   * The feature name is the branch name without the feature prefix.
   */
  @NotNull
  public static String getFeatureName(@NotNull CommitRef3 branch, @NotNull GitFlowConfig config) {
    return stripPrefix(branch.getNameWithoutRemote(), config.getFeaturePrefix());
  }

  @NotNull
  public static Set listFeatureNames(@NotNull Repository4 refs, @NotNull GitFlowConfig config) {
    return collectNames(true, true, refs, config.getFeaturePrefix(), null);
  }

  /**
   * The local feature branches.
   */
  @NotNull
  public static List listFeatureBranches(@NotNull Repository4 refs, @NotNull GitFlowConfig config) {
    final List branches = new ArrayList();
    for (CommitRef3 ref : refs.getSortedRefNames()) {
      if (ref.isBranch() && !ref.hasRemote() && config.isFeature(ref)) {
        branches.add(ref);
      }
    }
    return branches;
  }

  /**
   * Hotfix names in use: those of hotfix branches and of version tags.
   */
  @NotNull
  public static Set collectAllNames(boolean local, boolean remote, @NotNull Repository4 refs, @NotNull GitFlowConfig config) {
    return collectNames(local, remote, refs, config.getHotfixPrefix(), config.getVersionTagPrefix());
  }

  /**
   * Release names in use: those of release branches and of version tags.
   */
  @NotNull
  public static Set collectReleaseNames(boolean local, boolean remote, @NotNull Repository4 refs, @NotNull GitFlowConfig config) {
    return collectNames(local, remote, refs, config.getReleasePrefix(), config.getVersionTagPrefix());
  }

  @NotNull
  public static Set collectSupportNames(@NotNull Repository4 refs, @NotNull GitFlowConfig config) {
    return collectNames(true, true, refs, config.getSupportPrefix(), null);
  }

  /**
   * The latest version with its last number increased: 1.2.3 gives 1.2.4.
   */
  @NotNull
  public static String nextHotfixName(@NotNull Repository4 refs, @NotNull GitFlowConfig config) {
    final int[] version = latestVersion(refs, config);
    if (version == null) {
      return "1.0.1";
    }
    final int[] next = version.length < 3 ? new int[]{version[0], version.length > 1 ? version[1] : 0, 0} : version.clone();
    next[next.length - 1]++;
    return formatVersion(next);
  }

  /**
   * The latest version with its second number increased and the rest dropped: 1.2.3 gives 1.3.
   */
  @NotNull
  public static String nextReleaseName(@NotNull Repository4 refs, @NotNull GitFlowConfig config) {
    final int[] version = latestVersion(refs, config);
    if (version == null) {
      return "1.0";
    }
    return formatVersion(new int[]{version[0], (version.length > 1 ? version[1] : 0) + 1});
  }

  /**
   * Support branches start from a released version, so the latest version is suggested.
   */
  @NotNull
  public static String nextSupportName(@NotNull Repository4 refs, @NotNull GitFlowConfig config) {
    final int[] version = latestVersion(refs, config);
    return version != null ? formatVersion(version) : "1.0";
  }

  /**
   * The version tag for a release branch: the release prefix is replaced by the version tag prefix.
   */
  @NotNull
  public static CommitRef3 replacePrefix(@NotNull CommitRef3 branch, @NotNull GitFlowConfig config) {
    return CommitRef3.tagRef(config.getVersionTagPrefix() + stripPrefix(branch.getNameWithoutRemote(), config.getReleasePrefix()));
  }

  /**
   * The version tag for a hotfix branch: the hotfix prefix is replaced by the version tag prefix.
   */
  @NotNull
  public static CommitRef3 rebasePrefix(@NotNull CommitRef3 branch, @NotNull GitFlowConfig config) {
    return CommitRef3.tagRef(config.getVersionTagPrefix() + stripPrefix(branch.getNameWithoutRemote(), config.getHotfixPrefix()));
  }

  /**
   * The base recorded for the branch as the first element; only the base is recorded, so the second
   * element is always null. Null when no base is recorded.
   */
  @Nullable
  public static NullablePair readBaseConfig(@NotNull CommitRef3 branch, @NotNull Config config) {
    final String base = config.getValue("gitflow", "branch." + branch.getNameWithoutRemote(), "base");
    return base != null ? new NullablePair(CommitRef3.branchRef(base), null) : null;
  }

  /**
   * Records the base of the branch; with unset the record is removed instead.
   */
  public static void writeBaseConfig(@NotNull CommitRef3 branch, @NotNull CommitRef3 base, boolean unset, @NotNull Repository6 repository) throws SourceException {
    final Repository5 configuration = repository.getConfig();
    final String subsection = "branch." + branch.getNameWithoutRemote();
    if (unset) {
      configuration.unsetValue("gitflow", subsection, "base");
    } else {
      configuration.setValue("gitflow", subsection, "base", base.getNameWithoutRemote());
    }
    configuration.load();
  }

  /**
   * Records whether the branch is kept after finishing.
   */
  public static void setKeptBranch(@NotNull CommitRef3 branch, boolean kept, @NotNull Repository6 repository) throws SourceException {
    final Repository5 configuration = repository.getConfig();
    final String subsection = "branch." + branch.getNameWithoutRemote();
    if (kept) {
      configuration.setValue("gitflow", subsection, "keep", "true");
    } else {
      configuration.unsetValue("gitflow", subsection, "keep");
    }
    configuration.load();
  }

  @NotNull
  private static String stripPrefix(@NotNull String name, @NotNull String prefix) {
    return name.startsWith(prefix) ? name.substring(prefix.length()) : name;
  }

  /**
   * The names of the branches with the prefix, local and/or remote, and, with a tag prefix, of the
   * tags with it; all without their prefix.
   */
  @NotNull
  private static Set collectNames(boolean local, boolean remote, @NotNull Repository4 refs, @NotNull String prefix, @Nullable String tagPrefix) {
    final Set names = new HashSet();
    for (CommitRef3 ref : refs.getRefNames()) {
      final String name = ref.getNameWithoutRemote();
      if (ref.isTag()) {
        if (tagPrefix != null && name.startsWith(tagPrefix)) {
          names.add(name.substring(tagPrefix.length()));
        }
      } else if (ref.isBranchLike() && (ref.hasRemote() ? remote : local) && name.startsWith(prefix)) {
        names.add(name.substring(prefix.length()));
      }
    }
    return names;
  }

  /**
   * The highest version among the version tags, as numbers; null when there is none.
   */
  @Nullable
  private static int[] latestVersion(@NotNull Repository4 refs, @NotNull GitFlowConfig config) {
    final String tagPrefix = config.getVersionTagPrefix();
    int[] latest = null;
    for (CommitRef3 ref : refs.getRefNames()) {
      if (!ref.isTag()) {
        continue;
      }
      final String name = ref.getNameWithoutRemote();
      if (!name.startsWith(tagPrefix)) {
        continue;
      }
      final int[] version = parseVersion(name.substring(tagPrefix.length()));
      if (version != null && (latest == null || compareVersions(version, latest) > 0)) {
        latest = version;
      }
    }
    return latest;
  }

  @Nullable
  private static int[] parseVersion(@NotNull String text) {
    final String[] parts = text.split("\\.");
    final int[] version = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      if (parts[i].isEmpty() || !parts[i].chars().allMatch(Character::isDigit)) {
        return null;
      }
      try {
        version[i] = Integer.parseInt(parts[i]);
      } catch (NumberFormatException e) {
        return null;
      }
    }
    return version;
  }

  private static int compareVersions(@NotNull int[] a, @NotNull int[] b) {
    for (int i = 0; i < Math.max(a.length, b.length); i++) {
      final int x = i < a.length ? a[i] : 0;
      final int y = i < b.length ? b[i] : 0;
      if (x != y) {
        return Integer.compare(x, y);
      }
    }
    return 0;
  }

  @NotNull
  private static String formatVersion(@NotNull int[] version) {
    final StringBuilder sb = new StringBuilder();
    for (int number : version) {
      if (sb.length() > 0) {
        sb.append('.');
      }
      sb.append(number);
    }
    return sb.toString();
  }
}

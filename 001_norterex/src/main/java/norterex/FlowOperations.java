package norterex;

import java.util.ArrayList;
import java.util.Collections;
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

  protected static final Logger2 LOG = Log.getLogger("norterex.gitflow");

  protected final GitFlowConfig config;
  protected final GitFlowService service;
  /**
   * Whether an operation stops once a fetch has made a branch and its remote branch diverge, so
   * the user continues in a second step (see GitFlowStopAfterFetchOption).
   */
  protected final boolean stopAfterFetchingDivergence;

  protected FlowOperations(@NotNull GitFlowConfig config, @NotNull GitFlowService service, boolean stopAfterFetchingDivergence) {
    this.config = config;
    this.service = service;
    this.stopAfterFetchingDivergence = stopAfterFetchingDivergence;
  }

  // ---------------------------------
  // --- Implementation steps --------
  // ---------------------------------

  protected abstract CommitRef3 createBranch(@NotNull String name, @Nullable CommitRef3 base, @NotNull BranchComparator comparator,
                                             @NotNull RepositoryChangeListener listener, @NotNull OutputListener outputListener) throws GitException;

  protected abstract void finishBranch(@NotNull CommitRef3 branch, @Nullable String message, @NotNull FinishMode mode, boolean delete, boolean includeRemote,
                                       @NotNull BranchComparator comparator, @NotNull RepositoryChangeListener listener,
                                       @NotNull OutputListener outputListener) throws GitException;

  protected abstract void finishBranchWithMerge(@NotNull CommitRef3 branch, boolean fetch, boolean rebase, @NotNull BranchComparator comparator,
                                                DivergedBaseHandler divergedHandler, @Nullable GlobalStashSettingsProvider stashSettingsProvider,
                                                @NotNull RepositoryChangeListener listener, @NotNull OutputListener outputListener,
                                                @Nullable ShellScope shellScope) throws GitException;

  protected abstract CommitRef3 createBranchOrNot(@NotNull String name, @Nullable CommitRef3 base, boolean fetch,
                                                  @NotNull BranchComparator comparator, @NotNull RepositoryChangeListener listener,
                                                  @NotNull OutputListener outputListener) throws GitException;

  protected abstract void finishWithRebase(@NotNull CommitRef3 branch, boolean fetch, boolean createTag, @Nullable CommitRef3 tag,
                                           boolean delete, boolean push, boolean backMerge, @Nullable String message,
                                           @NotNull BranchComparator comparator, @NotNull TagOverwritePolicy overwritePolicy,
                                           @NotNull RepositoryChangeListener listener, @NotNull OutputListener outputListener) throws GitException;

  /**
   * Initializes Git-Flow for the repository with the configuration; with createLocal a missing
   * develop or master branch is created even when no remote has it.
   */
  public abstract void run(boolean createLocal, @NotNull OutputListener outputListener) throws GitException;

  protected abstract CommitRef3 startBranch(@NotNull String version, @Nullable CommitRef3 base, boolean fetch,
                                            @NotNull BranchComparator comparator, @NotNull RepositoryChangeListener listener,
                                            @NotNull OutputListener outputListener) throws GitException;

  protected abstract void finishWithStrategy(@NotNull CommitRef3 branch, boolean fetch, boolean createTag, @Nullable CommitRef3 tag,
                                             boolean delete, boolean push, @Nullable String message,
                                             @NotNull MergeStrategy mergeStrategy, @NotNull BranchComparator comparator,
                                             @NotNull TagOverwritePolicy overwritePolicy, @NotNull RepositoryChangeListener listener,
                                             @NotNull OutputListener outputListener) throws GitException;

  protected abstract CommitRef3 createFromTag(@NotNull String version, @Nullable NamedRef2 start, boolean fetch,
                                              @NotNull RepositoryChangeListener listener, @NotNull OutputListener outputListener) throws GitException;

  // ---------------------------------
  // --- Flows -----------------------
  // ---------------------------------

  /**
   * Starts a feature branch with the given name from the start commit.
   */
  public CommitRef3 startNamedBranch(@NotNull String name, @Nullable CommitRef3 start, @NotNull BranchComparator comparator,
                                     @NotNull RepositoryChangeListener listener, @NotNull OutputListener outputListener) throws GitException {
    return createBranch(name, start, comparator, listener, outputListener);
  }

  /**
   * Finishes a feature branch; with delete the branch is removed afterwards, with fetchPush the
   * remote side is fetched and updated too.
   */
  public void finishBranchFlow(@NotNull CommitRef3 branch, @Nullable String message, @NotNull FinishMode mode, boolean delete, boolean fetchPush,
                               @NotNull BranchComparator comparator, @NotNull RepositoryChangeListener listener,
                               @NotNull OutputListener outputListener) throws GitException {
    Assertions.assertTrue(config.isFeature(branch));
    finishBranch(branch, message, mode, delete, fetchPush, comparator, listener, outputListener);
  }

  /**
   * Integrates the base into a feature branch, by rebasing the feature onto it or by merging it.
   */
  public void finishMergeFlow(@NotNull CommitRef3 branch, boolean fetch, boolean rebase, @NotNull BranchComparator comparator,
                              @NotNull DivergedBaseHandler divergedHandler, @Nullable GlobalStashSettingsProvider stashSettingsProvider,
                              @NotNull RepositoryChangeListener listener, @NotNull OutputListener outputListener,
                              @Nullable ShellScope shellScope) throws GitException {
    Assertions.assertTrue(config.isFeature(branch));
    finishBranchWithMerge(branch, fetch, rebase, comparator, divergedHandler, stashSettingsProvider, listener, outputListener, shellScope);
  }

  /**
   * Starts a release branch for the version from the base.
   */
  public CommitRef3 startBranchFlow(@NotNull String version, @Nullable CommitRef3 base, boolean fetch, @NotNull BranchComparator comparator,
                                    @NotNull RepositoryChangeListener listener, @NotNull OutputListener outputListener) throws GitException {
    return startBranch(version, base, fetch, comparator, listener, outputListener);
  }

  /**
   * Finishes a release branch with the merge strategy; a null tag means the tag named after the
   * release.
   */
  public void finishStrategyFlow(@NotNull CommitRef3 branch, boolean fetch, boolean createTag, @Nullable CommitRef3 tag, boolean delete,
                                 boolean push, @Nullable String message, @NotNull MergeStrategy mergeStrategy,
                                 @NotNull BranchComparator comparator, @NotNull TagOverwritePolicy overwritePolicy,
                                 @NotNull RepositoryChangeListener listener, @NotNull OutputListener outputListener) throws GitException {
    Assertions.assertTrue(config.isRelease(branch));
    finishWithStrategy(branch, fetch, createTag, tag, delete, push, message, mergeStrategy, comparator, overwritePolicy, listener, outputListener);
  }

  /**
   * Finishes a hotfix branch; with backMerge the result is merged into develop too.
   */
  public void finishRebaseFlow(@NotNull CommitRef3 branch, boolean fetch, boolean createTag, @Nullable CommitRef3 tag, boolean delete,
                               boolean push, boolean backMerge, @Nullable String message, @NotNull BranchComparator comparator,
                               @NotNull TagOverwritePolicy overwritePolicy, @NotNull RepositoryChangeListener listener,
                               @NotNull OutputListener outputListener) throws GitException {
    Assertions.assertTrue(config.isHotfix(branch));
    finishWithRebase(branch, fetch, createTag, tag, delete, push, backMerge, message, comparator, overwritePolicy, listener, outputListener);
  }

  /**
   * Starts a hotfix branch with the given name from the base.
   */
  public CommitRef3 createTracked(@NotNull String name, @Nullable CommitRef3 base, boolean fetch, @NotNull BranchComparator comparator,
                                  @NotNull RepositoryChangeListener listener, @NotNull OutputListener outputListener) throws GitException {
    return createBranchOrNot(name, base, fetch, comparator, listener, outputListener);
  }

  /**
   * Starts a support branch for the version from the start.
   */
  public CommitRef3 startBranch(@NotNull String version, @Nullable NamedRef2 start, boolean fetch, @NotNull RepositoryChangeListener listener,
                                @NotNull OutputListener outputListener) throws GitException {
    return createFromTag(version, start, fetch, listener, outputListener);
  }

  /**
   * Switches Git-Flow off: all Git-Flow entries are removed from the repository configuration.
   */
  public void execute() throws SourceException, GitStateException {
    GitFlowConfig.clearConfig(service.getRepository());
  }

  /**
   * Configures Git-Flow for the repository.
   */
  public void execute(boolean createLocal, @NotNull OutputListener outputListener) throws GitException {
    run(createLocal, outputListener);
  }

  // ---------------------------------
  // --- Steps shared by the implementations
  // ---------------------------------

  /**
   * Takes a snapshot of the refs now, before anything is fetched, so a later check can tell which
   * refs a fetch has moved.
   */
  @NotNull
  protected BranchDivergenceChecker createDivergenceChecker() throws GitException {
    return new BranchDivergenceChecker(readFlowRefs());
  }

  /**
   * The refs of the repository as they are now.
   */
  @NotNull
  protected Repository4 readFlowRefs() throws RepositoryException, GitStateException {
    return Repository4.read(service.getRepository().getHandle(), false);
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
    return RemoteConfig.load(service.getRepository()).getUpstreamRef(branch);
  }

  /**
   * The branch of the same name under the configured remote.
   */
  @NotNull
  protected CommitRef3 prefixedBranch(@NotNull CommitRef3 branch) {
    return CommitRef3.remoteTrackingRef(config.getRemoteRef(), branch);
  }

  /**
   * The remote branch of the branch: its tracked branch, else the branch of the same name under
   * the configured remote; null when that one does not exist.
   */
  @Nullable
  protected CommitRef3 findRemoteBranch(@NotNull CommitRef3 branch) throws GitException {
    final CommitRef3 tracked = findTrackedBranch(branch);
    final CommitRef3 remote = tracked != null ? tracked : prefixedBranch(branch);
    return isLocalBranch(remote) ? remote : null;
  }

  /**
   * True when the ref (a branch or a tag) exists in the repository.
   */
  protected boolean isLocalBranch(@NotNull CommitRef3 ref) throws GitException {
    return readFlowRefs().getRefNames().contains(ref);
  }

  /**
   * Fetches the branch from the remote into its remote-tracking branch; without a remote, or
   * without that remote-tracking branch (the remote does not hold the branch), nothing is fetched.
   */
  protected void pushBranch(@NotNull CommitRef3 branch, @Nullable Textual remote, @NotNull OutputListener outputListener) throws GitException {
    if (remote == null) {
      return;
    }
    final CommitRef3 tracked = findTrackedBranch(branch);
    final CommitRef3 target = tracked != null && RefName.sameName(tracked.getRemote(), remote) ? tracked : CommitRef3.remoteTrackingRef(remote, branch);
    if (!isLocalBranch(target)) {
      return;
    }
    final List refSpecs = Collections.singletonList(RefSpecMapping.of(CommitRef3.toBranchFromRef(target).getFullName(), target.getFullName(), false));
    service.loadCommits(remote, refSpecs, false, false, outputListener, ProgressSink.NONE);
  }

  /**
   * Compares the branch with its remote branch after the fetch. A branch that is ahead stays as it
   * is. A branch that is behind is fast-forwarded, with fastForward right away, otherwise when
   * the comparator agrees. A diverged branch that was rewritten here (see markRewritten) replaces
   * its remote branch when the comparator agrees; one whose remote branch the fetch has moved is
   * reset to it when the comparator agrees, unless the operation is to stop after such a fetch.
   * Fails when the divergence stays.
   */
  protected void checkDiverged(@NotNull CommitRef3 branch, boolean fastForward, @NotNull BranchComparator comparator,
                               @NotNull BranchDivergenceChecker checker, @NotNull OutputListener outputListener) throws GitException {
    final Repository6 repository = service.getRepository();
    final CommitRef3 remoteBranch = findRemoteBranch(branch);
    final Repository4 refs = readFlowRefs();
    final Sha1Digest localId = refs.findId(branch);
    final Sha1Digest remoteId = remoteBranch != null ? refs.findId(remoteBranch) : null;
    if (localId == null || remoteId == null || localId.equals(remoteId)) {
      return;
    }
    if (isAncestor(remoteId, localId, repository)) {
      // The local branch is ahead; its commits are pushed later.
      return;
    }
    final boolean isCurrent = branch.equals(repository.getCurrentBranch());
    if (isAncestor(localId, remoteId, repository)) {
      if (!fastForward && !comparator.isAhead(branch, remoteBranch)) {
        throw new GitException("Branch '" + branch.getDisplayName() + "' is behind '" + remoteBranch.getDisplayName() + "' and needs to be fast-forwarded.");
      }
      if (isCurrent) {
        service.checkout(remoteBranch, outputListener);
      } else {
        service.updateRefAt(branch, remoteId, "Git-Flow: fast-forward to " + remoteBranch.getDisplayName(), outputListener);
      }
      return;
    }
    if (isMarkedRewritten(branch, localId, remoteId, repository)) {
      if (comparator.isBehind(branch, remoteBranch)) {
        final List refSpecs = Collections.singletonList(RefSpecMapping.of(branch.getFullName(), CommitRef3.toBranchFromRef(remoteBranch).getFullName(), true));
        if (service.runQuery(remoteBranch.requireRemote(), refSpecs, true, outputListener, ProgressSink.NONE)) {
          throw new GitException("Replacing '" + remoteBranch.getDisplayName() + "' has failed.");
        }
        return;
      }
    } else if (checker.hasDiverged(remoteBranch, repository)) {
      if (stopAfterFetchingDivergence) {
        throw new GitException("The fetched commits of '" + remoteBranch.getDisplayName() + "' have diverged from branch '" + branch.getDisplayName() + "'.",
            "Review the local and the remote commits and invoke the operation again.");
      }
      if (comparator.isDiverged(branch, remoteBranch)) {
        service.updateRefAt(branch, remoteId, "Git-Flow: reset to " + remoteBranch.getDisplayName(), outputListener);
        if (isCurrent) {
          service.checkoutBranch(branch, null, true, false, RepositoryChangeListener.NOOP, outputListener, ProgressSink.NONE);
        }
        return;
      }
    }
    throw new GitException("Branches '" + branch.getDisplayName() + "' and '" + remoteBranch.getDisplayName() + "' have diverged.");
  }

  /**
   * Checks out the branch; ignoreOtherWorktrees also when another worktree has it checked out.
   */
  protected void deleteBranch(@NotNull CommitRef3 branch, boolean ignoreOtherWorktrees, @NotNull RepositoryChangeListener listener,
                              @NotNull OutputListener outputListener) throws GitException {
    service.checkoutBranch(branch, null, false, ignoreOtherWorktrees, listener, outputListener, ProgressSink.NONE);
  }

  /**
   * Records the base of the branch, with withCommit also the commit the base is at now; a null
   * base removes the record.
   */
  protected void writeBase(@NotNull CommitRef3 branch, @Nullable CommitRef3 base, boolean withCommit) throws GitException {
    writeBaseConfig(branch, base, withCommit, service.getRepository());
  }

  /**
   * The recorded base of the branch as the first element and the recorded commit of the base, if
   * any, as the second; null when no base is recorded.
   */
  @Nullable
  protected Pair2 readBaseInfo(@NotNull CommitRef3 branch) throws GitException {
    final NullablePair info = readBaseConfig(branch, service.getRepository().getConfig());
    return info != null ? new Pair2(info.first, info.second) : null;
  }

  /**
   * Drops everything recorded for the branch.
   */
  protected void removeBase(@NotNull CommitRef3 branch) throws GitException {
    GitFlowConfig.removeBranch(branch, service.getRepository());
  }

  /**
   * Records that the branch at localCommit rewrote its remote branch at remoteCommit, so a later
   * check can offer to replace the remote branch.
   */
  protected void markRewritten(@NotNull CommitRef3 branch, @NotNull Sha1Digest localCommit, @NotNull Sha1Digest remoteCommit) throws GitException {
    final WritableConfig configuration = service.getRepository().getConfig();
    configuration.setValue("gitflow", "branch." + branch.getNameWithoutRemote(), "rewritten", localCommit.toHexString() + " " + remoteCommit.toHexString());
    configuration.load();
  }

  private static boolean isMarkedRewritten(@NotNull CommitRef3 branch, @NotNull Sha1Digest localCommit, @NotNull Sha1Digest remoteCommit,
                                           @NotNull Repository6 repository) {
    final String value = repository.getConfig().getValue("gitflow", "branch." + branch.getNameWithoutRemote(), "rewritten");
    return value != null && value.equals(localCommit.toHexString() + " " + remoteCommit.toHexString());
  }

  /**
   * True when ancestor is reachable from descendant.
   */
  private static boolean isAncestor(@NotNull Sha1Digest ancestor, @NotNull Sha1Digest descendant, @NotNull Repository6 repository) throws GitException {
    return CommitAncestry.isAncestor(new DigestLabel(descendant), new DigestLabel(ancestor), repository, Flag.NONE);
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
    return collectNames(true, refs, config.getFeaturePrefix(), null);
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
   * Hotfix names in use: those of the local hotfix branches, with includeRemote also of the remote
   * ones, and with includeTags also of the version tags.
   */
  @NotNull
  public static Set collectAllNames(boolean includeTags, boolean includeRemote, @NotNull Repository4 refs, @NotNull GitFlowConfig config) {
    return collectNames(includeRemote, refs, config.getHotfixPrefix(), includeTags ? config.getVersionTagPrefix() : null);
  }

  /**
   * Release names in use: those of the local release branches, with includeRemote also of the
   * remote ones, and with includeTags also of the version tags.
   */
  @NotNull
  public static Set collectReleaseNames(boolean includeTags, boolean includeRemote, @NotNull Repository4 refs, @NotNull GitFlowConfig config) {
    return collectNames(includeRemote, refs, config.getReleasePrefix(), includeTags ? config.getVersionTagPrefix() : null);
  }

  @NotNull
  public static Set collectSupportNames(@NotNull Repository4 refs, @NotNull GitFlowConfig config) {
    return collectNames(true, refs, config.getSupportPrefix(), null);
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
   * The base recorded for the branch as the first element and the commit recorded with it, if any,
   * as the second. Null when no base is recorded.
   */
  @Nullable
  public static NullablePair readBaseConfig(@NotNull CommitRef3 branch, @NotNull Config config) {
    final String subsection = "branch." + branch.getNameWithoutRemote();
    final String base = config.getValue("gitflow", subsection, "base");
    if (base == null) {
      return null;
    }
    final String commit = config.getValue("gitflow", subsection, "basecommit");
    Sha1Digest commitId = null;
    if (commit != null) {
      try {
        commitId = Sha1Digest.fromString(commit);
      } catch (InvalidObjectIdException e) {
        LOG.warn("Invalid base commit '" + commit + "' of branch " + branch.getName(), e);
      }
    }
    return new NullablePair(CommitRef3.branchRef(base), commitId);
  }

  /**
   * Records the base of the branch, with withCommit also the commit the base is at now; a null
   * base removes the record.
   */
  public static void writeBaseConfig(@NotNull CommitRef3 branch, @Nullable CommitRef3 base, boolean withCommit, @NotNull Repository6 repository) throws GitException {
    final WritableConfig configuration = repository.getConfig();
    final String subsection = "branch." + branch.getNameWithoutRemote();
    if (base == null) {
      configuration.unsetValue("gitflow", subsection, "base");
    } else {
      configuration.setValue("gitflow", subsection, "base", base.getNameWithoutRemote());
    }
    if (base != null && withCommit) {
      configuration.setValue("gitflow", subsection, "basecommit", repository.requireCommit(base).toHexString());
    } else {
      configuration.unsetValue("gitflow", subsection, "basecommit");
    }
    configuration.load();
  }

  /**
   * Records whether the branch is kept after finishing.
   */
  public static void setKeptBranch(@NotNull CommitRef3 branch, boolean kept, @NotNull Repository6 repository) throws SourceException {
    final WritableConfig configuration = repository.getConfig();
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
   * The names of the local branches with the prefix, with includeRemote also of the remote ones,
   * and, with a tag prefix, of the tags with it; all without their prefix.
   */
  @NotNull
  private static Set collectNames(boolean includeRemote, @NotNull Repository4 refs, @NotNull String prefix, @Nullable String tagPrefix) {
    final Set names = new HashSet();
    for (CommitRef3 ref : refs.getRefNames()) {
      final String name = ref.getNameWithoutRemote();
      if (ref.isTag()) {
        if (tagPrefix != null && name.startsWith(tagPrefix)) {
          names.add(name.substring(tagPrefix.length()));
        }
      } else if (ref.isBranchLike() && (!ref.hasRemote() || includeRemote) && name.startsWith(prefix)) {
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

/*
 * Runs the Git-Flow branch lifecycle through a GitFlowService: it starts and finishes feature,
 * release and hotfix branches, starts support branches, and sets up develop and master. Each start
 * method resolves a base and checks branch names, tags and the working tree. It may then call
 * pushBranch and checkDiverged on the base, records the base with writeBase, and publishes the new
 * branch. Each finish method reads its switches from the gitflow section of Git config, merges or
 * squashes into the base, and may then tag, back-merge and push before ending in cleanupBranches.
 * A feature finish keeps a MERGE_BASE file under the .gitflow folder of the Git directory, so a
 * finish that stopped on conflicts can resume on the next call.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class GitFlowOperations extends FlowOperations {
  /**
   * Five shared properties built once in the static block. Each use reads the current value
   * through getValueSynchronized, so a change takes effect at the next operation and not at
   * construction.
   */
  private final static BooleanProperty releaseTagOnMaster;
  private final static BooleanProperty hotfixTagOnMaster;
  /**
   * Read only by the two-argument constructor, which passes its value to the superclass as the
   * boolean argument.
   */
  private final static BooleanProperty featureDefault;
  private final static BooleanProperty hotfixMultiFlag;
  private final static BooleanProperty releaseMultiFlag;

  static {
    releaseTagOnMaster = new GitFlowTagOption();
    hotfixTagOnMaster = new GitFlowTagLastHotfixOption();
    featureDefault = new GitFlowStopAfterFetchOption();
    hotfixMultiFlag = new GitFlowIgnoreRemoteHotfixesOption();
    releaseMultiFlag = new GitFlowIgnoreRemoteReleasesOption();
  }

  /**
   * The same objects are handed to the superclass; they are kept here for direct config lookups
   * and repository calls.
   */
  private final GitFlowConfig config;
  private final GitFlowService repository;

  protected GitFlowOperations(@NotNull GitFlowConfig config, @NotNull GitFlowService repository) {
    // Delegates with the current featureDefault value as the third argument; the boxing and
    // unboxing round-trips the same boolean.
    this(config, repository, Boolean.valueOf(featureDefault.getValueSynchronized()).booleanValue());
  }

  protected GitFlowOperations(@NotNull GitFlowConfig config, @NotNull GitFlowService repository, boolean b) {
    super(config, repository, b);
    this.config = config;
    this.repository = repository;
  }

  @Override
  protected CommitRef3 createBranch(@NotNull final String name, @Nullable CommitRef3 branch, @NotNull BranchComparator progress, @NotNull final RepositoryChangeListener listener, @NotNull final OutputListener messages) throws GitException {
    // A fresh checker per call, shared by every checkDiverged call in this method.
    BranchDivergenceChecker state = createDivergenceChecker();

    // Read from Git config as section gitflow, subsection 'feature.start', key 'fetch', with
    // default false (see isFlagSetWithDefault).
    boolean fetch = isFlagSet("feature.start.fetch");
    // With no explicit base, develop is used. requireLocalBranch then rejects a base that is not a
    // plain branch present in the flow refs.
    CommitRef3 base = branch != null ? branch : this.config.getDevelopRef();
    CommitRef3 baseBranch = requireLocalBranch(base);
    if (fetch) {
      pushBranch(baseBranch, this.config.getRemoteRef(), messages);
    }
    // Builds the feature branch name from the configured prefix and fails if that local branch
    // exists. For example, prefix 'feature/' and name 'login' give 'feature/login'.
    CommitRef3 assertBranchAbsent = assertBranchAbsent(CommitRef3.branchRef(this.config.getFeaturePrefix() + name));
    // Divergence is checked only when the base has a remote counterpart, found either through
    // tracking config or by prefixed name.
    if (hasRemoteCounterpart(baseBranch)) {
      checkDiverged(baseBranch, false, progress, state, messages);
    }
    // The base is recorded before the branch is published. Features pass true as the third
    // argument, where release and hotfix starts pass false.
    writeBase(assertBranchAbsent, baseBranch, true);
    this.repository.publishBranch(assertBranchAbsent, baseBranch, false, messages);
    deleteBranch(assertBranchAbsent, true, listener, messages);

    // assertBranchAbsent returns its argument unchanged, so this is the newly created branch ref.
    return assertBranchAbsent;
  }

  @Override
  protected void finishBranch(@NotNull CommitRef3 branch, @Nullable String mergeMessage, @NotNull FinishMode mergeMode, boolean delete, boolean includeRemote, @NotNull BranchComparator progress, @NotNull RepositoryChangeListener listener, @NotNull OutputListener messages) throws GitException {
    BranchDivergenceChecker state = createDivergenceChecker();
    boolean fetchBase = includeRemote;
    // Pre-merge rebasing is off in REBASE mode, so createBranch is not called twice when the try
    // block below runs its own createBranch.
    boolean rebaseBeforeMerge = mergeMode != FinishMode.REBASE && isFlagSet("feature.finish.rebase");
    boolean preserveMerges = isFlagSet("feature.finish.preserve-merges");
    boolean push = isFlagSet("feature.finish.push");
    boolean keep = !delete;
    // When includeRemote is false the remote branch is kept, whatever the keepremote flag says.
    boolean keepRemote = !includeRemote || isFlagSet("feature.finish.keepremote");
    boolean keepLocal = isFlagSet("feature.finish.keeplocal");
    boolean forceDelete = isFlagSet("feature.finish.force-delete");
    boolean squash = mergeMode == FinishMode.SQUASH;
    boolean squashInfo = isFlagSet("feature.finish.squash-info");
    // Unlike the other flags this one defaults to true, so a missing 'no-ff' key still selects
    // MergeStrategy.NO_FF below.
    boolean noFastForward = isFlagSetWithDefault("feature.finish.no-ff", true);
    assertFeatureBranch(branch);
    // When both the remote and local copies are kept, keep is forced to true and cleanupBranches
    // then does nothing, even if delete was requested.
    if (keepRemote && keepLocal) {
      keep = true;
    }
    assertBranchExists(branch);
    // findBase gets develop and the kind 'feature'; its result is the merge target for the rest of
    // this method.
    CommitRef3 findBase = findBase(branch, this.config.getDevelopRef(), "feature");
    // A non-empty MERGE_BASE file means an earlier finish stopped on conflicts. trimToNull turns
    // an empty or whitespace-only file into null, which is handled as no file.
    String trimToNull = StringUtils.trimToNull(readStateFile("MERGE_BASE"));
    Repository6 repositoryState = this.repository.getRepository();
    if (trimToNull != null) {
      // Unresolved conflicts in the index stop the resume and leave the state file in place for
      // the next attempt.
      if (hasConflicts(repositoryState)) {
        throw new GitFlowMessageException("Merge conflicts are not yet resolved.", conflictResolutionHint());
      }
      // If the branch is now contained in the recorded base, the merge is treated as done: the
      // state file is removed and the method goes straight to completion without merging again.
      if (isMergedInto(branch, CommitRef3.branchRef(trimToNull))) {
        deleteStateFile("MERGE_BASE");
        completeBranchMerge(branch, findBase, push, keep, keepRemote, keepLocal, forceDelete, squash, listener, messages);
        return;
      }
      // Otherwise the stale state is dropped and a full finish starts over.
      deleteStateFile("MERGE_BASE");
    }
    // The resume path above returns before this check; on that path completeBranchMerge runs the
    // same check itself.
    assertCleanWorkingTree();
    if (hasRemoteCounterpart(branch)) {
      pushBranch(branch, findRemote(new CommitRef3[]{branch}), messages);
    }
    // fetchBase equals includeRemote, so the base goes through pushBranch only when remote
    // handling was requested.
    if (fetchBase) {
      pushBranch(findBase, findRemote(new CommitRef3[]{findBase}), messages);
    }
    // Both checks run after the optional pushBranch calls above and use the same checker instance.
    checkDiverged(branch, false, progress, state, messages);
    checkDiverged(findBase, false, progress, state, messages);
    if (rebaseBeforeMerge) {
      // Optional pre-merge step, enabled by gitflow.feature.finish.rebase; it passes
      // preserveMerges, read from its own flag.
      this.repository.createBranch(branch, (Sha1Digest) null, findBase, preserveMerges, messages, ProgressSink.NONE, Flag.NONE);
    }
    // In this class every merge follows a deleteBranch call with false for the branch that
    // receives the merge; here that branch is the base.
    deleteBranch(findBase, false, listener, messages);
    try {
      if (mergeMode == FinishMode.REBASE) {
        this.repository.createBranch(branch, (Sha1Digest) null, findBase, preserveMerges, messages, ProgressSink.NONE, Flag.NONE);
        // HEAD is read only after createBranch has run, so the base ref is set to whatever commit
        // that call left at HEAD before rebaseOnto runs.
        this.repository.updateRefAt(findBase, repositoryState.getRequiredHead(), null, messages);
        this.repository.rebaseOnto(CommitRef3.HEAD, findBase, null, messages);
      } else {
        // HEAD before the merge, compared afterwards to detect that no commit was created.
        Sha1Digest requiredHead = repositoryState.getRequiredHead();
        if (!squash) {
          // git merge exits normally on conflicts; the check turns them into the failure handled below.
          mergeWithConflictCheck(branch, true, noFastForward ? MergeStrategy.NO_FF : MergeStrategy.FF_ALLOWED, mergeMessage, messages);
        } else {
          // The squash merge passes false as the second argument and has no conflict check of its
          // own; any GitException it raises still reaches the catch below.
          this.repository.merge(branch, false, MergeStrategy.SQUASH, (String) null, messages);
          if (squashInfo) {
            this.repository.getRepository().setSquashMessage(buildSquashMessage("Merged feature branch '" + branch.getDisplayName() + "'"));
          }
          // addBranch is called only when repository.isSupported() is false. resolveSquashMessage
          // prefers mergeMessage, then the repository's squash message, and throws when neither
          // exists.
          if (!this.repository.isSupported()) {
            this.repository.addBranch(resolveSquashMessage(mergeMessage), null, messages, ProgressSink.NONE);
          }
        }
        // Equal heads before and after mean nothing was committed; this is reported as a message,
        // not as an error.
        if (Objects.equals(requiredHead, repositoryState.getRequiredHead())) {
          messages.writeOutput("Feature is already merged, no commit has been created.");
        }
      }
    } catch (GitException e) {
      // Every GitException from the merge steps lands here. The base name is stored only when the
      // index shows conflicts, so only a conflict failure can be resumed, yet the same conflict
      // message is thrown in both cases.
      LOG.error(e.getMessage(), e);
      if (hasConflicts(repositoryState)) {
        writeStateFile("MERGE_BASE", findBase.getDisplayName() + "\n");
      }
      throw new GitFlowMessageException("There were merge conflicts.", conflictResolutionHint());
    }
    // After a successful merge the listener is refreshed, then writeBase is called with a null
    // base and false, before the shared completion step.
    this.repository.refresh(listener, messages);
    writeBase(branch, null, false);
    completeBranchMerge(branch, findBase, push, keep, keepRemote, keepLocal, forceDelete, squash, listener, messages);
  }

  @Override
  protected void finishBranchWithMerge(@NotNull CommitRef3 branch, boolean fetch, boolean rebase, @NotNull BranchComparator progress, DivergedBaseHandler divergence, @Nullable GlobalStashSettingsProvider rebaseOptions, @NotNull RepositoryChangeListener listener, @NotNull OutputListener messages, @Nullable ShellScope conflict) throws GitException {
    BranchDivergenceChecker state = createDivergenceChecker();
    assertFeatureBranch(branch);
    // Called with the feature branch and false, before findBase or any divergence check.
    deleteBranch(branch, false, listener, messages);
    CommitRef3 findBase = findBase(branch, this.config.getDevelopRef(), "feature");
    Pair2 readBaseInfo = readBaseInfo(branch);
    // Stored base info, when present, must name the same base as findBase; a mismatch aborts
    // before any fetch or rebase.
    if (readBaseInfo != null && !Objects.equals(readBaseInfo.first, findBase)) {
      throw new GitException("Inconsistent data");
    }
    // The remote is looked up from the base alone and reused for both pushBranch calls.
    Textual remote = findRemote(new CommitRef3[]{findBase});
    if (fetch) {
      pushBranch(branch, remote, messages);
      pushBranch(findBase, remote, messages);
    }
    // Both checks pass true as the second argument here, where the finish methods pass false for
    // these branches.
    checkDiverged(findBase, true, progress, state, messages);
    checkDiverged(branch, true, progress, state, messages);
    // The commit recorded with the base, or null when nothing was recorded.
    Sha1Digest commitId = readBaseInfo != null ? (Sha1Digest) readBaseInfo.second : null;
    Sha1Digest divergedBase;
    if (commitId != null && rebase) {
      Repository6 repositoryState = this.repository.getRepository();
      Sha1Digest baseCommit = repositoryState.requireCommit(findBase);
      // divergedBase keeps the recorded commit only when all tests pass in order: isRenamed is
      // false for the base's current commit against it, true for the feature branch against it,
      // and divergence.handleDivergedBase agrees. Because of short-circuiting, the handler is
      // asked only after both graph tests pass; otherwise null is passed on.
      divergedBase = !RenamePathWalker.isRenamed(new DigestLabel(baseCommit), new DigestLabel(commitId), repositoryState, Flag.NONE)
          && RenamePathWalker.isRenamed(branch, new DigestLabel(commitId), repositoryState, Flag.NONE)
          && divergence.handleDivergedBase(findBase) ? commitId : null;
    } else {
      divergedBase = null;
    }
    // With both rebase options and a conflict handler, the update runs inside repository.executeOperation
    // so that conflicts are handed to that handler.
    if (rebaseOptions != null && conflict != null) {
      this.repository.executeOperation((messageSink, monitor) -> updateBranchFromRebase(branch, findBase, rebase, divergedBase, this.repository, listener, messageSink), "Rebase", true, messages, ProgressSink.NONE, rebaseOptions, conflict);
    } else {
      updateBranchFromRebase(branch, findBase, rebase, divergedBase, this.repository, listener, messages);
    }
  }

  @Override
  protected CommitRef3 createBranchOrNot(@NotNull final String name, @Nullable CommitRef3 branch, final boolean createRemote, @NotNull BranchComparator progress, @NotNull final RepositoryChangeListener listener, @NotNull final OutputListener messages) throws GitException {
    BranchDivergenceChecker state = createDivergenceChecker();

    // Hotfixes start from master unless a base is given.
    CommitRef3 base = branch != null ? branch : this.config.getMasterRef();
    CommitRef3 baseBranch = requireLocalBranch(base);
    // isFlagEnabled splits 'gitflow.allowdirty' at the first dot into section 'gitflow' and key
    // 'allowdirty', with default false.
    if (!isFlagEnabled("gitflow.allowdirty")) {
      assertCleanWorkingTree();
    }
    Textual commitIndex = findRemote(new CommitRef3[]{baseBranch});
    if (createRemote) {
      pushBranch(baseBranch, commitIndex, messages);
    }
    // Unless gitflow.multi-hotfix is true, any existing hotfix branch found by assertNoOpenHotfix
    // stops the start.
    if (!isFlagEnabled("gitflow.multi-hotfix")) {
      assertNoOpenHotfix();
    }
    // The branch and the version tag are built from the same name. For example, prefixes 'hotfix/'
    // and 'v' with name '1.2.1' give branch 'hotfix/1.2.1' and tag 'v1.2.1'; either one existing
    // aborts the start.
    CommitRef3 assertBranchAbsent = assertBranchAbsent(CommitRef3.branchRef(this.config.getHotfixPrefix() + name));
    assertTagAbsent(CommitRef3.tagRef(this.config.getVersionTagPrefix() + name));
    if (hasRemoteCounterpart(baseBranch)) {
      checkDiverged(baseBranch, false, progress, state, messages);
    }
    // Records the base with false, as the release start does.
    writeBase(assertBranchAbsent, baseBranch, false);
    this.repository.publishBranch(assertBranchAbsent, baseBranch, false, messages);
    deleteBranch(assertBranchAbsent, true, listener, messages);

    return assertBranchAbsent;
  }

  @Override
  protected void finishWithRebase(@NotNull CommitRef3 branch, boolean fetch, boolean createTag, @Nullable CommitRef3 target, boolean delete, boolean push, boolean backMerge, @Nullable String mergeMessage, @NotNull BranchComparator progress, @NotNull TagOverwritePolicy overwritePolicy, @NotNull RepositoryChangeListener listener, @NotNull OutputListener messages) throws GitException {
    BranchDivergenceChecker state = createDivergenceChecker();
    boolean keep = !delete;
    // Precedence is !push || (!delete && flag). push=false gives keepRemote=true whatever delete
    // is, while push=true with delete=true ignores the flag and gives false.
    boolean keepRemote = !push || !delete && isFlagSet("hotfix.finish.keepremote");
    boolean keepLocal = !delete && isFlagSet("hotfix.finish.keepLocal");
    boolean forceDelete = isFlagSet("feature.finish.force-delete");
    boolean skipBackMerge = !backMerge;
    boolean skipTag = !createTag;
    boolean squash = isFlagSet("hotfix.finish.squash");
    boolean squashInfo = isFlagSet("hotfix.finish.squash-info");
    // Signing settings are refused outright: any value under gitflow.hotfix.finish for sign or
    // signingkey aborts before any ref is touched.
    assertFlagUnsupported("hotfix.finish.sign");
    assertFlagUnsupported("hotfix.finish.signingkey");
    assertHotfixBranch(branch);
    if (keepRemote && keepLocal) {
      keep = true;
    }
    assertBranchExists(branch);
    assertCleanWorkingTree();
    // The hotfix base falls back to master.
    CommitRef3 findBase = findBase(branch, this.config.getMasterRef(), "hotfix");
    Textual commitIndex = findRemote(new CommitRef3[]{findBase});
    if (hasRemoteCounterpart(branch)) {
      pushBranch(branch, commitIndex, messages);
    }
    CommitRef3 developRef = this.config.getDevelopRef();
    // True when the hotfix base is master; only then does develop also go through pushBranch,
    // checkDiverged and the final push.
    boolean equals = this.config.getMasterRef().equals(findBase);
    if (fetch) {
      pushBranch(findBase, commitIndex, messages);
      if (equals) {
        pushBranch(developRef, commitIndex, messages);
      }
      // After the per-branch calls, pushBranchRefs calls repository.fetch on the remote, if
      // findRemote returned one.
      pushBranchRefs(commitIndex, messages);
    }
    checkDiverged(branch, false, progress, state, messages);
    checkDiverged(findBase, false, progress, state, messages);
    if (equals) {
      checkDiverged(developRef, false, progress, state, messages);
    }
    // For a hotfix not yet contained in its base, compareBranches codes 0, 1 and 4 abort with a
    // message; codes 2 and 3 fall through to the merge.
    if (!isMergedInto(branch, findBase)) {
      switch (compareBranches(branch, findBase)) {
        case 0:
          throw new GitException("You need some commits in the hotfix branch '" + branch.getDisplayName() + "'");
        case 1:
          throw new GitException("The hotfix branch '" + branch.getDisplayName() + "' is not ahead of branch '" + findBase.getDisplayName() + "'");
        case 4:
          throw new GitException("The hotfix branch '" + branch.getDisplayName() + "' has no common ancestor with branch '" + findBase.getDisplayName() + "'");
        default:
          break;
      }
    }
    // The containment test is repeated. A hotfix already contained in the base skips the merge but
    // still gets tagging, back-merge, push and cleanup.
    if (!isMergedInto(branch, findBase)) {
      deleteBranch(findBase, false, listener, messages);
      if (!squash) {
        // A non-squash merge uses NO_FF and the caller's message.
        mergeWithConflictCheck(branch, true, MergeStrategy.NO_FF, mergeMessage, messages);
      } else {
        // The squash merge passes no message; commitSquash then takes the repository's squash
        // message, which may have been extended just before.
        mergeWithConflictCheck(branch, false, MergeStrategy.SQUASH, (String) null, messages);
        if (squashInfo) {
          this.repository.getRepository().setSquashMessage(buildSquashMessage("Merged hotfix branch '" + branch.getDisplayName() + "'"));
        }
        commitSquash(messages);
      }
    }
    // With no explicit tag, rebasePrefix derives one from the branch and config. Tagging is
    // skipped when that gives null, or when the tag exists and the policy says to keep it.
    if (!skipTag) {
      if (target == null) {
        target = FlowOperations.rebasePrefix(branch, this.config);
      }
      if (target != null && !shouldSkipTag(target, overwritePolicy)) {
        // The tag points at the hotfix branch when hotfixTagOnMaster is true, otherwise at the
        // base after the merge.
        createTagOnBase(target, hotfixTagOnMaster.getValueSynchronized() ? branch : findBase, mergeMessage, messages);
      }
    }
    if (backMerge) {
      // Inside this block skipBackMerge is false, so containment is tested against findBase.
      // Develop then receives the tag when one was requested, otherwise findBase.
      CommitRef3 mergedBranch = !skipBackMerge ? findBase : branch;
      if (!isMergedInto(mergedBranch, developRef)) {
        deleteBranch(developRef, false, listener, messages);
        CommitRef3 mergeSource;
        if (!skipBackMerge) {
          mergeSource = !skipTag ? Assertions.requireNotNull(target) : findBase;
        } else {
          mergeSource = branch;
        }
        mergeWithConflictCheck(mergeSource, true, MergeStrategy.NO_FF, (String) null, messages);
      }
    }
    // Push order is develop (only when the base is master), then the base, then the tag if one was
    // requested.
    if (push) {
      if (equals) {
        pushTrackingBranch(developRef, commitIndex, messages);
      }
      pushTrackingBranch(findBase, commitIndex, messages);
      if (!skipTag && target != null) {
        pushTagRefs(target, commitIndex, messages);
      }
    }
    cleanupBranches(branch, findBase, keep, keepRemote, keepLocal, forceDelete, squash, listener, messages);
  }

  @Override
  public void run(boolean createLocal, @NotNull OutputListener messages) throws GitException {
    // The current config is written into the repository before any refs are read.
    GitFlowConfig.saveTo(this.config, this.repository.getRepository());
    Repository4 flowRefs = readFlowRefs();
    // No HEAD means nothing has been committed yet. rebaseOnto is called with HEAD and the initial
    // branch (develop when config.isIncomplete() is true, else master), an 'Initial commit' is
    // made through addBranch, and the refs are read again so the checks below see the new state.
    if (flowRefs.getHead() == null) {
      CommitRef3 initialBranch = this.config.isIncomplete() ? this.config.getDevelopRef() : this.config.getMasterRef();
      this.repository.rebaseOnto(CommitRef3.HEAD, initialBranch, null, messages);
      this.repository.addBranch("Initial commit", null, messages, ProgressSink.NONE);
      flowRefs = readFlowRefs();
    }
    RemoteConfig load = RemoteConfig.load(this.repository.getRepository());
    Remote originRemote = load.getOriginRemote();
    Set branchRefs = flowRefs.getRefNames();
    // A remote qualifies only when it holds both develop and master. origin is tried first, then
    // each remote in getRemotes order, stopping at the first match. For example, origin holding
    // only origin/develop gives null, so the loop moves on.
    Pair findRemoteBranchPair = originRemote != null ? findRemoteBranchPair(this.config, originRemote, branchRefs) : null;
    if (findRemoteBranchPair == null) {
      Iterator it = load.getRemotes().iterator();
      while (it.hasNext()) {
        findRemoteBranchPair = findRemoteBranchPair(this.config, (Remote) it.next(), branchRefs);
        if (findRemoteBranchPair != null) {
          break;
        }
      }
    }
    // first is the remote develop and second the remote master; both are null when no remote
    // qualified.
    CommitRef3 branchRef2 = findRemoteBranchPair != null ? (CommitRef3) findRemoteBranchPair.first : null;
    CommitRef3 branchRef22 = findRemoteBranchPair != null ? (CommitRef3) findRemoteBranchPair.second : null;
    CommitRef3 developRef = this.config.getDevelopRef();
    // A missing local develop is created from the remote develop and merged with it when one was
    // found. When no remote develop was found, it is created with a null start point only if
    // createLocal is true; otherwise it stays missing.
    if (!branchRefs.contains(developRef)) {
      if (branchRef2 != null || createLocal) {
        this.repository.publishBranch(developRef, branchRef2, false, messages);
      }
      if (branchRef2 != null) {
        this.repository.mergeBranches(developRef, branchRef2, messages);
      }
    }
    // Master gets the same treatment, skipped when the config is incomplete or has no master ref.
    if (!this.config.isIncomplete()) {
      CommitRef3 masterRef = this.config.getMasterRef();
      if (masterRef != null && !branchRefs.contains(masterRef)) {
        if (branchRef22 != null || createLocal) {
          this.repository.publishBranch(masterRef, branchRef22, false, messages);
        }
        if (branchRef22 != null) {
          this.repository.mergeBranches(masterRef, branchRef22, messages);
        }
      }
    }
    // The repository handle is reopened last, after every ref above is in place.
    this.repository.getRepository().getHandle().reopen();
  }

  @Override
  protected CommitRef3 startBranch(@NotNull final String name, @Nullable CommitRef3 branch, final boolean createRemote, @NotNull BranchComparator progress, @NotNull final RepositoryChangeListener listener, @NotNull final OutputListener messages) throws GitException {
    BranchDivergenceChecker state = createDivergenceChecker();

    // Releases start from develop unless a base is given.
    CommitRef3 base = branch != null ? branch : this.config.getDevelopRef();
    CommitRef3 baseBranch = requireLocalBranch(base);
    // The guards run in this order: open release, clean tree, branch and tag absence. All of them
    // run before any pushBranch or divergence check.
    if (!isFlagEnabled("gitflow.multi-release")) {
      assertNoOpenRelease();
    }
    if (!isFlagEnabled("gitflow.allowdirty")) {
      assertCleanWorkingTree();
    }
    CommitRef3 assertBranchAbsent = assertBranchAbsent(CommitRef3.branchRef(this.config.getReleasePrefix() + name));
    assertTagAbsent(CommitRef3.tagRef(this.config.getVersionTagPrefix() + name));
    Textual commitIndex = findRemote(new CommitRef3[]{baseBranch});
    if (createRemote) {
      pushBranch(baseBranch, commitIndex, messages);
    }
    if (hasRemoteCounterpart(baseBranch)) {
      checkDiverged(baseBranch, false, progress, state, messages);
    }
    writeBase(assertBranchAbsent, baseBranch, false);
    this.repository.publishBranch(assertBranchAbsent, baseBranch, false, messages);
    deleteBranch(assertBranchAbsent, true, listener, messages);

    return assertBranchAbsent;
  }

  @Override
  protected void finishWithStrategy(@NotNull CommitRef3 branch, boolean fetch, boolean createTag, @Nullable CommitRef3 target, boolean delete, boolean push, @Nullable String mergeMessage, @NotNull MergeStrategy mergeStrategy, @NotNull BranchComparator progress, @NotNull TagOverwritePolicy overwritePolicy, @NotNull RepositoryChangeListener listener, @NotNull OutputListener messages) throws GitException {
    BranchDivergenceChecker state = createDivergenceChecker();

    boolean keep = !delete;
    boolean ffMaster = isFlagSet("release.finish.ff-master");
    // Same precedence as the hotfix finish: without push the remote release branch is kept.
    boolean keepRemote = !push || !delete && isFlagSet("release.finish.keepremote");
    boolean keepLocal = !delete && isFlagSet("release.finish.keepLocal");
    boolean forceDelete = isFlagSet("release.finish.force-delete");
    boolean noBackMerge = isFlagSet("release.finish.nobackmerge");
    boolean noDevelopMerge = isFlagSet("release.finish.nodevelopmerge");
    boolean skipTag = !createTag;
    boolean pushAll = isFlagSet("release.finish.push");
    boolean pushProduction = isFlagSet("release.finish.pushproduction");
    boolean pushDevelop = isFlagSet("release.finish.pushdevelop");
    boolean pushTag = isFlagSet("release.finish.pushtag");
    boolean squash = isFlagSet("release.finish.squash");
    boolean squashInfo = isFlagSet("release.finish.squash-info");
    assertFlagUnsupported("release.finish.sign");
    assertFlagUnsupported("release.finish.signingkey");
    assertFlagUnsupported("release.finish.message");
    assertFlagUnsupported("release.finish.messagefile");
    assertReleaseBranch(branch);
    // When no tag is given, replacePrefix derives one. Unlike the hotfix finish, this happens
    // before the base is known and whether or not createTag is set.
    if (target == null) {
      target = FlowOperations.replacePrefix(branch, this.config);
    }
    CommitRef3 findBase = findBase(branch, this.config.getDevelopRef(), "release");
    Textual commitIndex = findRemote(new CommitRef3[]{findBase});
    if (keepRemote && keepLocal) {
      keep = true;
    }
    // push turns on all three push targets, and any one of them sets pushAll, which gates every
    // push in the helpers. For example, push=false with only gitflow.release.finish.pushtag=true
    // pushes just the tag.
    if (push) {
      pushProduction = true;
      pushDevelop = true;
      pushTag = true;
    }
    if (pushProduction || pushDevelop || pushTag) {
      pushAll = true;
    }
    assertBranchExists(branch);
    assertCleanWorkingTree();
    if (hasRemoteCounterpart(branch)) {
      pushBranch(branch, commitIndex, messages);
    }
    // A release based on develop takes the full path through master and back into develop; any
    // other base is only merged into and tagged.
    if (this.config.getDevelopRef().equals(findBase)) {
      completeReleaseBranches(branch, fetch, skipTag, target, mergeMessage, progress, overwritePolicy, listener, messages, pushAll, ffMaster, mergeStrategy, squash, squashInfo, noBackMerge, noDevelopMerge, pushDevelop, pushProduction, pushTag, keep, keepRemote, keepLocal, forceDelete, commitIndex, state);
    } else {
      completeReleaseTagged(branch, findBase, fetch, skipTag, target, mergeMessage, progress, overwritePolicy, listener, messages, pushAll, squash, squashInfo, pushDevelop, pushTag, keep, keepRemote, keepLocal, forceDelete, commitIndex, state);
    }
  }

  @Override
  protected CommitRef3 createFromTag(@NotNull final String name, @Nullable NamedRef2 baseForNaming, boolean shouldRemote, @NotNull final RepositoryChangeListener listener, @NotNull final OutputListener messages) throws GitException {
    if (!isFlagEnabled("gitflow.allowdirty")) {
      assertCleanWorkingTree();
    }
    CommitRef3 masterRef = this.config.getMasterRef();
    // Support branches default to master as base; the base may be any named ref, not only a
    // branch.
    if (baseForNaming == null) {
      baseForNaming = masterRef;
    }
    // The remote is looked up from master, not from the given base.
    Textual commitIndex = findRemote(new CommitRef3[]{masterRef});
    // pushBranch is called only for a branch-like CommitRef3 base; tags and other refs are used as
    // they are.
    if (shouldRemote && baseForNaming instanceof CommitRef3 baseBranch && baseBranch.isBranchLike()) {
      pushBranch(baseBranch, commitIndex, messages);
    }
    // The base is rejected unless isValidBase relates its commit to master's commit by the same
    // test that isMergedInto uses.
    if (!isValidBase(baseForNaming, masterRef)) {
      throw new GitException("Given base '" + baseForNaming.getShortName() + "' is not a valid commit on '" + masterRef.getDisplayName() + "'.");
    }
    CommitRef3 assertBranchAbsent = assertBranchAbsent(CommitRef3.branchRef(this.config.getSupportPrefix() + name));
    this.repository.publishBranch(assertBranchAbsent, baseForNaming, false, messages);
    deleteBranch(assertBranchAbsent, true, listener, messages);

    return assertBranchAbsent;
  }

  /**
   * Completion shared by the normal and the resumed feature finish. It checks the working tree,
   * calls pushTrackingBranch for the base when maintainBase is true, calls checkoutBranch for the
   * base, and then runs cleanupBranches.
   */
  private void completeBranchMerge(CommitRef3 mergedBranch, CommitRef3 activeBranch, boolean maintainBase, boolean maintainBranch, boolean retainRemote, boolean retainLocal, boolean discardForce, boolean inQuestion, @NotNull RepositoryChangeListener modelListener, @NotNull OutputListener consoleMessages) throws GitException {
    assertCleanWorkingTree();
    if (maintainBase) {
      pushTrackingBranch(activeBranch, findRemote(new CommitRef3[]{activeBranch}), consoleMessages);
    }
    CommitRef3 currentBranch = this.repository.getRepository().getCurrentBranch();
    // The checkout is skipped when the merged branch is still checked out.
    if (currentBranch == null || !currentBranch.equals(mergedBranch)) {
      this.repository.checkoutBranch(activeBranch, null, false, true, modelListener, consoleMessages, ProgressSink.NONE);
    }
    cleanupBranches(mergedBranch, activeBranch, maintainBranch, retainRemote, retainLocal, discardForce, inQuestion, modelListener, consoleMessages);
  }

  /**
   * Does nothing when keep is true. Otherwise it deletes the remote branch unless keepRemote is
   * set, and the local branch unless keepLocal is set. It then drops the recorded base once
   * neither a remote counterpart nor a local branch is left.
   */
  private void cleanupBranches(CommitRef3 resolvedBranch, CommitRef3 cleanupBranch, boolean keep, boolean keepRemote, boolean keepLocal, boolean forceDelete, boolean squashed, @NotNull RepositoryChangeListener modelListener, @NotNull OutputListener consoleMessages) throws GitException {
    if (!keep) {
      if (!keepRemote) {
        CommitRef3 remoteBranch = findRemoteBranch(resolvedBranch);
        if (remoteBranch != null) {
          deleteRemoteBranch(remoteBranch, consoleMessages);
        }
      }
      if (!keepLocal) {
        // When resolvedBranch is the current branch, deleteBranch is called for cleanupBranch
        // before repository.deleteBranch removes resolvedBranch.
        if (resolvedBranch.equals(this.repository.getRepository().getCurrentBranch())) {
          deleteBranch(cleanupBranch, false, modelListener, consoleMessages);
        }
        if (forceDelete) {
          this.repository.deleteBranch(resolvedBranch, consoleMessages);
        } else if (!squashed) {
          this.repository.deleteBranch(resolvedBranch, consoleMessages);
        } else {
          this.repository.deleteBranch(resolvedBranch, consoleMessages);
        }
      }
      // This runs after the deletions, so the base record survives as long as either copy still
      // exists.
      if (!hasRemoteCounterpart(resolvedBranch) && !isBranchPresent(resolvedBranch)) {
        removeBase(resolvedBranch);
      }
    }
  }

  /**
   * Finishes a develop-based release: optional pushBranch calls, divergence checks, a tag
   * pre-check, the merge into master, the tag, the back-merge into develop, the pushes and finally
   * cleanup.
   */
  private void completeReleaseBranches(@NotNull CommitRef3 mergeBranchRef, boolean fetch, boolean skipTag, @NotNull CommitRef3 tagRef, @Nullable String mergeMessage, @NotNull BranchComparator progress, @NotNull TagOverwritePolicy overwritePolicy, @NotNull RepositoryChangeListener listener, @NotNull OutputListener messages, boolean push, boolean ffMaster, @NotNull MergeStrategy mergeStrategy, boolean isSquash, boolean showSquashMessage, boolean noBackMerge, boolean noDevelopMerge, boolean pushDevelop, boolean pushProduction, boolean pushTag, boolean keep, boolean keepRemote, boolean keepLocal, boolean forceDelete, @Nullable Textual remote, @NotNull BranchDivergenceChecker branchSet) throws GitException {
    CommitRef3 master = this.config.getMasterRef();
    CommitRef3 develop = this.config.getDevelopRef();
    if (fetch) {
      pushBranch(master, remote, messages);
      pushBranch(develop, remote, messages);
    }
    if (hasRemoteCounterpart(mergeBranchRef)) {
      checkDiverged(mergeBranchRef, false, progress, branchSet, messages);
    }
    if (hasRemoteCounterpart(master)) {
      // Master alone is checked with ffMaster (gitflow.release.finish.ff-master) as the second
      // argument; the other branches pass false.
      checkDiverged(master, ffMaster, progress, branchSet, messages);
    }
    if (hasRemoteCounterpart(develop)) {
      checkDiverged(develop, false, progress, branchSet, messages);
    }
    // An existing tag that the policy keeps must point at the release branch's commit
    // (compareBranches code 0); otherwise the finish stops before any merge. The policy is asked
    // again by the shouldSkipTag call before tagging.
    if (!skipTag && shouldSkipTag(tagRef, overwritePolicy) && compareBranches(mergeBranchRef, tagRef) != 0) {
      throw new GitException("Tag already exists and does not point to release branch '" + mergeBranchRef.getDisplayName() + "'");
    }
    if (!isMergedInto(mergeBranchRef, master)) {
      // The release is squashed into master when the strategy is SQUASH or
      // gitflow.release.finish.squash is true.
      boolean squashIntoMaster = mergeStrategy == MergeStrategy.SQUASH || isSquash;
      deleteBranch(master, false, listener, messages);
      if (!squashIntoMaster) {
        // A non-squash merge uses the caller's strategy as given.
        mergeWithConflictCheck(mergeBranchRef, true, mergeStrategy, mergeMessage, messages);
      } else {
        mergeWithConflictCheck(mergeBranchRef, false, MergeStrategy.SQUASH, mergeMessage, messages);
        if (showSquashMessage) {
          this.repository.getRepository().setSquashMessage(buildSquashMessage("Merged release branch '" + mergeBranchRef.getDisplayName() + "'"));
        }
        commitSquash(messages);
      }
    }
    if (!skipTag && !shouldSkipTag(tagRef, overwritePolicy)) {
      // The tag points at the release branch when releaseTagOnMaster is true, else at master after
      // the merge.
      createTagOnBase(tagRef, releaseTagOnMaster.getValueSynchronized() ? mergeBranchRef : master, mergeMessage, messages);
    }
    // The back-merge source is master, or the release branch when nobackmerge is set;
    // nodevelopmerge skips this step. With master as the source, develop receives the tag when one
    // was requested.
    CommitRef3 backMergeSource = !noBackMerge ? master : mergeBranchRef;
    if (!noDevelopMerge && !isMergedInto(backMergeSource, develop)) {
      deleteBranch(develop, false, listener, messages);
      if (!noBackMerge) {
        CommitRef3 mergeSource = !skipTag ? tagRef : master;
        mergeWithConflictCheck(mergeSource, true, MergeStrategy.NO_FF, mergeMessage, messages);
      } else {
        if (!isSquash) {
          mergeWithConflictCheck(mergeBranchRef, true, MergeStrategy.NO_FF, mergeMessage, messages);
        } else {
          mergeWithConflictCheck(mergeBranchRef, false, MergeStrategy.SQUASH, mergeMessage, messages);
          if (showSquashMessage) {
            this.repository.getRepository().setSquashMessage(buildSquashMessage("Merged release branch '" + mergeBranchRef.getDisplayName() + "'"));
          }
          commitSquash(messages);
        }
      }
    }
    // push is the combined pushAll value from finishWithStrategy; each target still needs its own
    // flag.
    if (push) {
      if (pushDevelop) {
        pushTrackingBranch(develop, remote, messages);
      }
      if (pushProduction) {
        pushTrackingBranch(master, remote, messages);
      }
      if (!skipTag && pushTag) {
        pushTagRefs(tagRef, remote, messages);
      }
    }
    // Master is the cleanupBranch argument, the branch passed to deleteBranch when the release
    // branch is current.
    cleanupBranches(mergeBranchRef, master, keep, keepRemote, keepLocal, forceDelete, isSquash, listener, messages);
  }

  /**
   * Finishes a release whose base is not develop: the branch is merged into that base and tagged,
   * with no back-merge. Cleanup runs before the pushes here, unlike the develop-based path.
   */
  private void completeReleaseTagged(@NotNull CommitRef3 mergeBranchRef, @NotNull CommitRef3 baseRef, boolean fetch, boolean skipTag, @NotNull CommitRef3 tagRef, @Nullable String mergeMessage, @NotNull BranchComparator progress, @NotNull TagOverwritePolicy overwritePolicy, @NotNull RepositoryChangeListener listener, @NotNull OutputListener messages, boolean push, boolean isSquash, boolean showSquashMessage, boolean pushBase, boolean pushTag, boolean keep, boolean keepRemote, boolean keepLocal, boolean forceDelete, @Nullable Textual remote, @NotNull BranchDivergenceChecker branchSet) throws GitException {
    if (fetch) {
      pushBranch(baseRef, remote, messages);
    }
    if (hasRemoteCounterpart(mergeBranchRef)) {
      checkDiverged(mergeBranchRef, false, progress, branchSet, messages);
    }
    if (hasRemoteCounterpart(baseRef)) {
      checkDiverged(baseRef, false, progress, branchSet, messages);
    }
    if (!skipTag && shouldSkipTag(tagRef, overwritePolicy) && compareBranches(mergeBranchRef, tagRef) != 0) {
      throw new GitException("Tag already exists and does not point to release branch '" + mergeBranchRef.getDisplayName() + "'");
    }
    if (!isMergedInto(mergeBranchRef, baseRef)) {
      deleteBranch(baseRef, false, listener, messages);
      if (!isSquash) {
        mergeWithConflictCheck(mergeBranchRef, true, MergeStrategy.NO_FF, mergeMessage, messages);
      } else {
        mergeWithConflictCheck(mergeBranchRef, false, MergeStrategy.SQUASH, mergeMessage, messages);
        if (showSquashMessage) {
          this.repository.getRepository().setSquashMessage(buildSquashMessage("Merged release branch '" + mergeBranchRef.getDisplayName() + "'"));
        }
        commitSquash(messages);
      }
    }
    if (!skipTag && !shouldSkipTag(tagRef, overwritePolicy)) {
      createTagOnBase(tagRef, releaseTagOnMaster.getValueSynchronized() ? mergeBranchRef : baseRef, mergeMessage, messages);
    }
    cleanupBranches(mergeBranchRef, baseRef, keep, keepRemote, keepLocal, forceDelete, isSquash, listener, messages);
    if (push) {
      // pushBase carries the pushdevelop value passed by finishWithStrategy.
      if (pushBase) {
        pushTrackingBranch(baseRef, remote, messages);
      }
      if (!skipTag && pushTag) {
        pushTagRefs(tagRef, remote, messages);
      }
    }
  }

  /**
   * The squash commit is made through addBranch only when repository.isSupported() is false. Its
   * message is the repository's squash message, and the call throws if none is set.
   */
  private void commitSquash(@NotNull OutputListener messages) throws GitException {
    if (!this.repository.isSupported()) {
      this.repository.addBranch(resolveSquashMessage((String) null), null, messages, ProgressSink.NONE);
    }
  }

  /**
   * Requires a branch-like ref (checked by assertion) that exists as a local branch, else throws a
   * GitException naming it.
   */
  private CommitRef3 assertBranchExists(@NotNull CommitRef3 branch) throws GitException {
    Assertions.assertTrue(branch.isBranchLike());
    if (!isLocalBranch(branch)) {
      throw new GitException("Branch '" + branch.getDisplayName() + "' does not exist and is required.");
    }
    return branch;
  }

  /**
   * The inverse check: it fails when the local branch already exists, telling the user to pick
   * another name.
   */
  private CommitRef3 assertBranchAbsent(@NotNull CommitRef3 branch) throws GitException {
    Assertions.assertTrue(branch.isBranchLike());
    if (isLocalBranch(branch)) {
      throw new GitException("Branch '" + branch.getDisplayName() + "' already exists. Pick another name.");
    }
    return branch;
  }

  /**
   * Requires a tag ref and fails when isLocalBranch reports it present.
   */
  private void assertTagAbsent(@NotNull CommitRef3 ref) throws GitException {
    Assertions.assertTrue(ref.isTag());
    if (isLocalBranch(ref)) {
      throw new GitException("Tag '" + ref.getDisplayName() + "' already exists. Pick another name.");
    }
  }

  /**
   * Two checks in order: isFeatureEnabled false gives the unstaged-changes error, then isSupported
   * false gives the index error.
   */
  private void assertCleanWorkingTree() throws GitException {
    if (!this.repository.isFeatureEnabled()) {
      throw new GitFlowException("fatal: Working tree contains unstaged changes. Aborting.");
    }
    if (!this.repository.isSupported()) {
      throw new GitFlowException("fatal: Index contains uncommited changes. Aborting.");
    }
  }

  @NotNull
  private CommitRef3 requireLocalBranch(@NotNull CommitRef3 branch) throws GitException {
    if (branch.isBranch() && readFlowRefs().getRefNames().contains(branch)) {
      return branch;
    }
    throw new GitException("Base '" + branch.getDisplayName() + "' needs to be a branch. It does not exist and is required.");
  }

  private void assertNoOpenHotfix() throws GitException {
    // The second argument is the negation of hotfixMultiFlag's current value. Any collected name
    // aborts the start, and the message names the first one in the set's iteration order.
    Set openBranches = collectAllNames(false, !hotfixMultiFlag.getValueSynchronized(), readFlowRefs(), this.config);
    if (openBranches.size() > 0) {
      String first = (String) CollectionUtils.toList(openBranches).getFirst();
      throw new GitException("There is an existing hotfix branch '" + first + "'. Finish that one first.",
          "To work with multiple hotfixes at the same time, configure Git config option 'gitflow.multi-hotfix=true'.");
    }
  }

  private void assertNoOpenRelease() throws GitException {
    // Same rule as assertNoOpenHotfix, using releaseMultiFlag and the release names.
    Set openReleaseBranches = collectReleaseNames(false, !releaseMultiFlag.getValueSynchronized(), readFlowRefs(), this.config);
    if (openReleaseBranches.size() > 0) {
      String first = (String) CollectionUtils.toList(openReleaseBranches).getFirst();
      throw new GitException("There is an existing release branch '" + first + "'. Finish that one first.",
          "To work with multiple releases at the same time, configure Git config option 'gitflow.multi-release=true'.");
    }
  }

  /**
   * The counterpart is the configured tracked branch, or prefixedBranch of the name when none is
   * configured. The result is true only if that ref is among the flow refs; the argument must be a
   * plain branch.
   */
  private boolean hasRemoteCounterpart(@NotNull CommitRef3 branchRef2) throws GitException, GitConfigException, GitStateException {
    Assertions.assertTrue(branchRef2.isBranch());
    Set branchRefs = readFlowRefs().getRefNames();
    CommitRef3 counterpart = findTrackedBranch(branchRef2);
    if (counterpart == null) {
      counterpart = prefixedBranch(branchRef2);
    }
    return branchRefs.contains(counterpart);
  }

  /**
   * Returns false for a tag that does not exist yet. For an existing tag the policy decides: true
   * (overwrite) returns false, false (keep) returns true, and null cancels the whole operation
   * with CancelException.
   */
  private boolean shouldSkipTag(@NotNull CommitRef3 branchRef2, @NotNull TagOverwritePolicy overwritePolicy) throws CancelException, GitConfigException, GitStateException, RepositoryException {
    Assertions.assertTrue(branchRef2.isTag());
    if (!readFlowRefs().getRefNames().contains(branchRef2)) {
      return false;
    }
    Boolean shallOverwriteTag = overwritePolicy.shallOverwriteTag(branchRef2);
    if (shallOverwriteTag == null) {
      throw new CancelException();
    }
    return !shallOverwriteTag;
  }

  private void deleteRemoteBranch(@NotNull CommitRef3 ref, @NotNull OutputListener messages) throws GitException {
    // The remote branch is deleted by pushing a mapping from an empty source to the branch's full
    // name. When the ref is not among the flow refs, only a message is written.
    RefName requireRemote = ref.requireRemote();
    if (readFlowRefs().getRefNames().contains(ref)) {
      pushRefSpecsOf(requireRemote, Collections.singletonList(RefSpecMapping.of("", CommitRef3.toBranchFromRef(ref).getFullName(), false)), false, messages);
    } else {
      messages.writeOutput("Trying to delete the remote branch '" + ref.getDisplayName() + "', but it does not exists in '" + requireRemote.toText() + "'");
    }
  }

  private boolean isBranchPresent(@NotNull CommitRef3 branchRef2) throws GitConfigException, GitStateException, RepositoryException {
    Assertions.assertTrue(branchRef2.isBranch());
    return readFlowRefs().getRefNames().contains(branchRef2);
  }

  private boolean isFlagSet(@NotNull String name) throws SourceException, GitStateException {
    return isFlagSetWithDefault(name, false);
  }

  /**
   * Maps a dotted flag name onto section 'gitflow': the part before the last dot is the subsection
   * and the rest is the key. For example, 'feature.finish.no-ff' reads subsection
   * 'feature.finish', key 'no-ff'; a name without a dot reads that key with a null subsection.
   */
  private boolean isFlagSetWithDefault(@NotNull String name, boolean defaultValue) throws SourceException, GitStateException {
    Config gitConfig = this.repository.getRepository().getConfig();
    int lastIndexOf = name.lastIndexOf(".");
    return gitConfig.getBoolean("gitflow", lastIndexOf >= 0 ? name.substring(0, lastIndexOf) : null,
        lastIndexOf >= 0 ? name.substring(lastIndexOf + 1) : name, defaultValue);
  }

  /**
   * Unlike isFlagSetWithDefault, the section is the part before the first dot and there is no
   * subsection. 'gitflow.multi-release' reads section 'gitflow', key 'multi-release', default
   * false; the name needs a dot after at least one character.
   */
  private boolean isFlagEnabled(@NotNull String name) throws SourceException, GitStateException {
    Config gitConfig = this.repository.getRepository().getConfig();
    int indexOf = name.indexOf(".");
    Assertions.assertTrue(indexOf >= 1);
    return gitConfig.getBoolean(name.substring(0, indexOf), name.substring(indexOf + 1), false);
  }

  /**
   * Uses the same name mapping as isFlagSetWithDefault, but any value at all, even false, makes
   * the flag an error.
   */
  private void assertFlagUnsupported(@NotNull String string) throws GitException {
    Config gitConfig = this.repository.getRepository().getConfig();
    int lastIndexOf = string.lastIndexOf(".");
    if (gitConfig.getValue("gitflow", lastIndexOf >= 0 ? string.substring(0, lastIndexOf) : null,
        lastIndexOf >= 0 ? string.substring(lastIndexOf + 1) : string) != null) {
      throw new GitException("Flag '" + string + "' is not supported by the builtin Git-Flow-Operations.");
    }
  }

  /**
   * Puts a heading in front of the repository's squash message, or returns the heading alone when
   * there is none. If the stored message starts with the standard header, the heading goes after
   * that header, for example header + "Merged feature branch 'x'" + blank line + the old body.
   * Otherwise the result is heading, blank line, old message.
   */
  private String buildSquashMessage(@NotNull String message) throws GitException {
    String squashMessage = this.repository.getRepository().getSquashMessage();
    if (squashMessage == null) {
      return message;
    }
    String str = "Squashed commit of the following:\n\n";
    if (squashMessage.startsWith(str)) {
      return str + message + "\n\n" + squashMessage.substring(str.length());
    }
    return message + "\n\n" + squashMessage;
  }

  @NotNull
  private String resolveSquashMessage(@Nullable String explicit) throws GitException {
    if (explicit != null) {
      return explicit;
    }
    String squashMessage = this.repository.getRepository().getSquashMessage();
    if (squashMessage != null) {
      return squashMessage;
    }
    throw new GitException("No squash message is configured");
  }

  /**
   * Resolves both refs to commits and applies isRenamedPair; compareBranches reports the same test
   * as code 1.
   */
  private boolean isMergedInto(CommitRef3 branchRef2, CommitRef3 branchRef22) throws GitException {
    Repository6 commitSpec = this.repository.getRepository();
    return isRenamedPair(commitSpec.requireCommit(branchRef2), commitSpec.requireCommit(branchRef22), commitSpec);
  }

  /**
   * Same test as isMergedInto, for a base that may be any named ref.
   */
  private boolean isValidBase(NamedRef2 baseRef, CommitRef3 branchRef) throws GitException {
    Repository6 commitSpec = this.repository.getRepository();
    return isRenamedPair(commitSpec.requireCommit(baseRef), commitSpec.requireCommit(branchRef), commitSpec);
  }

  // 0: same commit, 1: first is contained in second, 2: second is contained in first,
  // 3: both have a common ancestor, 4: no common ancestor
  private int compareBranches(@NotNull CommitRef3 branchRef2, @NotNull CommitRef3 other) throws GitException {
    Repository6 commitSpec = this.repository.getRepository();
    Sha1Digest requireCommit = commitSpec.requireCommit(branchRef2);
    Sha1Digest requireCommit2 = commitSpec.requireCommit(other);
    // Equal commits return 0 before any graph walk; for example, a branch still at its base's
    // commit gives 0.
    if (Objects.equals(requireCommit, requireCommit2)) {
      return 0;
    }
    if (isRenamedPair(requireCommit, requireCommit2, commitSpec)) {
      return 1;
    }
    if (isRenamedPair(requireCommit2, requireCommit, commitSpec)) {
      return 2;
    }
    // When neither commit contains the other, the result is 3 if findMergeBase finds a commit and
    // 4 if it returns null.
    return findMergeBase(requireCommit, requireCommit2, commitSpec) != null ? 3 : 4;
  }

  private void pushBranchRefs(@Nullable Textual remote, @NotNull OutputListener messages) throws GitException {
    // A null remote means no fetch; callers pass the result of findRemote, which may be null.
    if (remote == null) {
      return;
    }
    this.repository.fetch(remote, messages, ProgressSink.NONE);
  }

  /**
   * With a null remote nothing is pushed. When the branch's tracked upstream is on the same
   * remote, the push targets that upstream's name; otherwise it targets remoteTrackingRef for the
   * remote and the branch.
   */
  private void pushTrackingBranch(@NotNull CommitRef3 branchRef2, @Nullable Textual remote, @NotNull OutputListener messages) throws GitException {
    if (remote == null) {
      return;
    }
    CommitRef3 trackedBranch = findTrackedBranch(branchRef2);
    if (trackedBranch != null && RefName.sameName(trackedBranch.requireRemote(), remote)) {
      RefName trackedRemote = trackedBranch.requireRemote();
      List refSpecs = createPushRefSpecs(branchRef2, trackedBranch);
      pushRefSpecsOf(trackedRemote, refSpecs, false, messages);
      return;
    }
    pushRefSpecsOf(remote, createPushRefSpecs(branchRef2, CommitRef3.remoteTrackingRef(remote, branchRef2)), false, messages);
  }

  private void pushTagRefs(@NotNull CommitRef3 branchRef2, @Nullable Textual remote, @NotNull OutputListener messages) throws GitException {
    if (remote == null) {
      return;
    }
    // Pushes the tag to the same full name on the remote, without force.
    pushRefSpecsOf(remote, Collections.singletonList(RefSpecMapping.of(branchRef2.getFullName(), branchRef2.getFullName(), false)), false, messages);
  }

  /**
   * A null tag name does nothing. Otherwise the tag is created under its name without the remote
   * part, on baseRef, with true as third argument and the given message.
   */
  private void createTagOnBase(@Nullable CommitRef3 name, @NotNull NamedRef2 baseRef, @Nullable String message, @NotNull OutputListener messages) throws GitException {
    if (name == null) {
      return;
    }
    this.repository.createTag(name.getNameWithoutRemote(), baseRef, true, message, messages);
  }

  private void pushRefSpecsOf(Textual remote, List refSpecs, boolean forceUpdate, OutputListener messages) throws GitException {
    // runQuery returning true is handled as failure and raised as a GitException naming the
    // remote.
    if (this.repository.runQuery(remote, refSpecs, forceUpdate, messages, ProgressSink.NONE)) {
      throw new GitException("Pushing to " + remote + " has failed.");
    }
  }

  /**
   * Prefix test on the display name: with prefix 'hotfix/', 'hotfix/1.2.1' passes and 'feature/x'
   * fails.
   */
  private void assertHotfixBranch(CommitRef3 branch) throws GitFlowMessageException {
    if (!branch.getDisplayName().startsWith(this.config.getHotfixPrefix())) {
      throw new GitFlowMessageException("Branch '" + branch.getDisplayName() + "' is no hotfix-branch.", "You have to be on a hotfix-branch to finish a hotfix.");
    }
  }

  /**
   * Same prefix test as assertHotfixBranch, using the release prefix.
   */
  private void assertReleaseBranch(CommitRef3 branch) throws GitFlowMessageException {
    if (!branch.getDisplayName().startsWith(this.config.getReleasePrefix())) {
      throw new GitFlowMessageException("Branch '" + branch.getDisplayName() + "' is no release-branch.", "You have to be on a release-branch to finish a release.");
    }
  }

  /**
   * Same prefix test, using the feature prefix.
   */
  private void assertFeatureBranch(CommitRef3 branch) throws GitFlowMessageException {
    if (!branch.getDisplayName().startsWith(this.config.getFeaturePrefix())) {
      throw new GitFlowMessageException("Branch '" + branch.getDisplayName() + "' is no feature-branch.", "You have to be on a feature-branch to finish a feature.");
    }
  }

  /**
   * The hint attached to each conflict-related GitFlowMessageException thrown by finishBranch.
   */
  private static String conflictResolutionHint() {
    return "Resolve these conflicts (using Query|Conflict Solver), commit the resolution and invoke Finish again.";
  }

  /**
   * Has two modes. With shouldRebase, it calls createBranch with mergeBase and baseRef, then calls
   * writeBase(branch, baseRef, true) only when OperationInProgress.isSafeState is false and any
   * recorded base and commit match baseRef and mergeBase. Without shouldRebase, baseRef is merged
   * into the branch with fast-forward allowed.
   */
  private void updateBranchFromRebase(@NotNull CommitRef3 branch, @NotNull CommitRef3 baseRef, boolean shouldRebase, @Nullable Sha1Digest mergeBase, @NotNull GitFlowService repo, @NotNull RepositoryChangeListener listener, @NotNull OutputListener messages) throws GitException {
    if (shouldRebase) {
      repo.createBranch(branch, mergeBase, baseRef, false, messages, ProgressSink.NONE, Flag.NONE);
      Pair2 readBaseInfo = readBaseInfo(branch);
      CommitRef3 recordedBase = readBaseInfo != null ? (CommitRef3) readBaseInfo.first : null;
      Sha1Digest recordedCommit = readBaseInfo != null ? (Sha1Digest) readBaseInfo.second : null;
      if (!OperationInProgress.isSafeState(repo.getRepository().getRepositoryState()) && (recordedBase == null || Objects.equals(baseRef, recordedBase))
          && (recordedCommit == null || mergeBase == null || Objects.equals(mergeBase, recordedCommit))) {
        writeBase(branch, baseRef, true);
      }
      CommitRef3 trackedBranch = findTrackedBranch(branch);
      if (trackedBranch != null) {
        // markRewritten gets the branch's commit and its upstream's commit, both resolved after
        // createBranch.
        markRewritten(branch, repo.getRepository().requireCommit(branch), repo.getRepository().requireCommit(trackedBranch));
      }
    } else {
      deleteBranch(branch, false, listener, messages);
      mergeWithConflictCheck(baseRef, true, MergeStrategy.FF_ALLOWED, (String) null, messages);
    }
  }

  @Nullable
  private String readStateFile(@NotNull String name) throws GitException {
    try {
      Path path = this.repository.getRepository().getGitDir().resolve(".gitflow");
      if (!Files.isDirectory(path)) {
        return null;
      }
      Path file = path.resolve(name);
      if (!Files.isRegularFile(file)) {
        return null;
      }
      return Files.readString(file).trim();
    } catch (IOException e) {
      throw new GitException(e);
    }
  }

  /**
   * Creates the folder when needed and writes the content through PathUtils.openWriter, which
   * try-with-resources closes. finishBranch stores the base name followed by a newline.
   */
  private void writeStateFile(@NotNull String name, @NotNull String content) throws GitException {
    Path path = this.repository.getRepository().getGitDir().resolve(".gitflow");
    try {
      Files.createDirectories(path);
      try (Writer writer = PathUtils.openWriter(path.resolve(name))) {
        writer.write(content);
      }
    } catch (IOException e) {
      throw new GitException(e);
    }
  }

  /**
   * A missing folder or file is not an error; only an IOException is raised, wrapped in a
   * GitException.
   */
  private void deleteStateFile(@NotNull String name) throws GitException {
    try {
      Path path = this.repository.getRepository().getGitDir().resolve(".gitflow");
      if (!Files.isDirectory(path)) {
        return;
      }
      Path file = path.resolve(name);
      if (!Files.isRegularFile(file)) {
        return;
      }
      Files.deleteIfExists(file);
    } catch (IOException e) {
      throw new GitException(e);
    }
  }

  /**
   * Runs a merge and turns incomplete index entries into a GitException; a null index raises
   * nothing.
   */
  private void mergeWithConflictCheck(@NotNull NamedRef2 branchRef2, boolean noFF, @NotNull MergeStrategy mergeStrategy, @Nullable String message, @NotNull OutputListener messages) throws GitException {
    this.repository.merge(branchRef2, noFF, mergeStrategy, message, messages);
    RepoIndex index = this.repository.getRepository().getIndex();
    if (index != null && index.hasIncompleteEntries()) {
      throw new GitException("There were merge conflicts.");
    }
  }

  /**
   * Requires a remote ref, and maps the local full name to the branch form of that remote ref,
   * without force.
   */
  private static List createPushRefSpecs(CommitRef3 branchRef2, CommitRef3 remoteBranch) throws GitException {
    Assertions.assertTrue(remoteBranch.hasRemote());
    return Collections.singletonList(RefSpecMapping.of(branchRef2.getFullName(), CommitRef3.toBranchFromRef(remoteBranch).getFullName(), false));
  }

  @Nullable
  private static Pair findRemoteBranchPair(GitFlowConfig config2, Remote remoteConfig, Set refs) {
    CommitRef3 developBranch = null;
    CommitRef3 masterBranch = null;
    Iterator it = refs.iterator();
    while (it.hasNext()) {
      CommitRef3 branch = (CommitRef3) it.next();
      if (branch.hasRemote()) {
        RefName remote = branch.getRemote();
        if (remote == null) {
          LOG.debug("Remote branch '" + branch + "' has no remote-part.");
        } else if (Objects.equals(remote.toText(), remoteConfig.getRemoteName())) {
          if (branch.getNameWithoutRemote().equals(config2.getDevelopBranch())) {
            developBranch = branch;
          } else if (branch.getNameWithoutRemote().equals(config2.getMasterBranch())) {
            masterBranch = branch;
          }
        }
      }
    }
    return (developBranch == null || masterBranch == null) ? null : new Pair(developBranch, masterBranch);
  }

  /**
   * RenamePathWalker gets other as the source and commit as the target; the boolean result is the
   * containment test behind isMergedInto, isValidBase and compareBranches.
   */
  private static boolean isRenamedPair(Sha1Digest commit, Sha1Digest other, Repository6 commitSpec) throws GitException {
    RenamePathWalker forTree = RenamePathWalker.forTree(commitSpec);
    forTree.addSourcePath(other);
    forTree.addTargetPath(commit);
    return forTree.isRenameFound(Flag.NONE);
  }

  @Nullable
  private static Sha1Digest findMergeBase(Sha1Digest commit, Sha1Digest other, Repository6 commitSpec) throws GitException {
    return RenamePathWalker.findRenameTarget(commit, other, commitSpec.getHandle(), Flag.NONE);
  }

  /**
   * The same index test as mergeWithConflictCheck, returned as a boolean for the given repository
   * state.
   */
  private static boolean hasConflicts(@NotNull Repository6 repositoryState) {
    RepoIndex index = repositoryState.getIndex();
    return index != null && index.hasIncompleteEntries();
  }
}

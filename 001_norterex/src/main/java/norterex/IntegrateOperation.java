/*
 * Carries out Integrate for one feature branch against a main branch as a series of step methods.
 * Each takes the current refs and returns either null, meaning the run may go on, or an EdtTask to
 * show on the UI thread, meaning the run stops there. integrate() does no git work itself; it
 * registers an IntegrateTask that receives this object, the feature branch and its tracked branch.
 * Steps that move refs reopen the repository and swap a fresh context into the shared
 * ObjectHolder, so later reads see the change.
 */
package norterex;

import com.miratra.core.prop.BooleanProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class IntegrateOperation {
    /**
     * Used only to log the text shown in the progress dialog.
     */
    private static final Logger2 LOG = Log.getLogger("std.integrate");
    /**
     * Read on each message; when true, continuable results return null instead of stopping the
     * run.
     */
    private static final BooleanProperty runMultipleStepsOption = new IntegrateRunMultipleStepsOption();
    /**
     * Read only when the feature branch and its remote branch have both gained commits and the
     * reflog check matches; true lets integration go on without the push-first warning.
     */
    private static final BooleanProperty allowRewriteOption = new IntegrateAllowRewriteOption();
    @NotNull
    final RepositoryInfo workspace;
    @NotNull
    private final RefSnapshot currentBranch;
    @NotNull
    final CommitRelation mainBranch;
    @NotNull
    private final ActionContext services;
    /**
     * Null when running without a remote; this removes the push wording from the success message
     * and is passed to IntegrationSteps as a has-remote flag.
     */
    @Nullable
    final Remote remote;
    /**
     * Holds the remembered push choice and the progress-dialog flag; PushChoiceAction writes the
     * push choice through this field.
     */
    @NotNull
    final OptionStore settings;
    /**
     * Scope handed to rebases, pushes and dialogs started by this operation, including those
     * started from IntegrateMainCallback.
     */
    @NotNull
    final ShellScope uiContext;

    public IntegrateOperation(@NotNull RepositoryInfo workspace, @NotNull RefSnapshot currentBranch, @NotNull CommitRelation mainBranch, @NotNull ActionContext services, @Nullable Remote remote, @NotNull OptionStore settings, @NotNull ShellScope uiContext) {
        super();
        this.workspace = workspace;
        this.currentBranch = currentBranch;
        this.mainBranch = mainBranch;
        this.services = services;
        this.remote = remote;
        this.settings = settings;
        this.uiContext = uiContext;
    }

    /**
     * Only collects the inputs and registers an IntegrateTask under the name "Integrate <main
     * id>", e.g. "Integrate main" for a main branch with id main.
     */
    public void integrate() {
        RepoContext4 repoContext = this.workspace.getRefDatabase();
        CommitRef3 featureBranch = this.currentBranch.getHead();
        // May be null when the feature branch tracks nothing; the task then receives null as its
        // tracked branch.
        CommitRef3 trackedBranch = findTrackedBranch(featureBranch, repoContext);
        CommandContext commandContext = this.services.getWorkspace();
        ActionOptions actionOptions = this.services.getUiContext();
        OperationHost operationHost = this.services.getView();
        String mainBranchName = getMainBranchName(this.mainBranch);
        OperationName operationName = new OperationName("Integrate " + mainBranchName);
        // The second argument records whether this run has a remote.
        IntegrationSteps steps = new IntegrationSteps(mainBranchName, this.remote != null);
        commandContext.registerCommand(new IntegrateTask(this, this.workspace, featureBranch, steps, trackedBranch, mainBranchName, operationHost, actionOptions, commandContext), operationName);
    }

    /**
     * Compares the remote feature branch's commit before and after a fetch. No remote branch, or
     * an unchanged commit, returns null so the run continues. A moved commit returns a continuable
     * message asking the user to review the new commits. A commit missing from either context
     * returns the broken-refs warning.
     */
    @Nullable
    EdtTask checkFetchedCommits(@Nullable CommitRef3 remoteBranch, @NotNull RepoContext4 oldContext, @NotNull RepoContext4 newContext, @NotNull String mainBranchName, IntegrationSteps steps) {
        if (remoteBranch == null) {
            return null;
        } else {
            Sha1Digest oldCommit = oldContext.lookupValue(remoteBranch);
            Sha1Digest newCommit = newContext.lookupValue(remoteBranch);
            if (oldCommit != null && newCommit != null) {
                // Continuable, so with the multi-step setting on this yields null and the run goes
                // on without the review pause.
                return Objects.equals(oldCommit, newCommit) ? null : showIntegrateMessage("stdFeatureIntegrateRemoteFeatureBranchChanged", "Review the fetched commits.", "New commits have been fetched to remote branch '" + remoteBranch.getDisplayName() + "'.\n\n" + "You may now review these new commits, then invoke Integrate again to actually integrate them.", true, steps);
            } else {
                return createBrokenRefsResult(mainBranchName);
            }
        }
    }

    /**
     * Brings the feature branch in line with its remote branch before main is integrated, choosing
     * by the ahead/behind status of local against remote. Equal or ahead needs nothing, and behind
     * is fast-forwarded. Any other status either counts as a rewrite or gets rebased. Refs are
     * refreshed after each change, so the holder's context is current for the caller.
     */
    @Nullable
    final EdtTask integrateRemoteChanges(@NotNull CommitRef3 featureBranch, @Nullable CommitRef3 remoteBranch, @NotNull String mainBranchName, @NotNull ObjectHolder repoContextHolder, @NotNull GitRepository repository, @NotNull OutputListener output, @NotNull RepositoryClient client, IntegrationSteps steps, @NotNull ProgressSink progress, @NotNull Flag cancelFlag) throws GitException {
        if (remoteBranch == null) {
            return null;
        } else {
            AheadBehindStatus status = CommitComparator.compareRefsWithSettings(featureBranch, remoteBranch, (RepoContext4)repoContextHolder.getNonNullValue(), repository);
            if (status == AheadBehindStatus.equal) {
                return null;
            } else if (status == AheadBehindStatus.behind) {
                // Behind means the remote already contains every local commit, so a
                // fast-forward-only merge is enough.
                client.createMergeCommand().merge(remoteBranch, true, MergeStrategy.FF_ONLY, null, output);
                // Reopens the repository and swaps the context, so the caller's later lookups see
                // the moved branch.
                refreshRefs(repository, repoContextHolder);
                return null;
            } else if (status == AheadBehindStatus.ahead) {
                return null;
            } else if (ReflogCommitVerifier.isCommitInReflog(featureBranch, remoteBranch, (RepoContext4)repoContextHolder.getNonNullValue(), 2, repository)) {
                if (allowRewriteOption.getValueSynchronized()) {
                    return null;
                } else {
                    // Stops the run with a warning asking to push the rewritten branch first,
                    // instead of integrating its remote commits again.
                    return (scope) -> {
                        MessageDialogs.showWarningLater("stdFeatureIntegrateDivergedCompleteRewrite", "Integrate Main", "Feature branch needs to be pushed before integrating changes from the " + mainBranchName + " branch.", "Your local feature branch seems to be a rewrite of the remote branch. Most likely, you don't want to integrate remote branch changes again, but instead integrate the " + mainBranchName + " branch. To do so, first push the feature branch, then invoke Integrate again.", false, scope);
                    };
                }
            } else {
                // Otherwise the local feature commits are rebased onto the remote branch from
                // their fork point.
                RebaseHelper.confirmForkPointAndRebase(featureBranch, remoteBranch, true, true, output, client, progress, cancelFlag, this.uiContext);
                refreshRefs(repository, repoContextHolder);
                // Reads both commits from the freshly swapped context; a missing one means the
                // refs broke during the rebase.
                Sha1Digest featureCommit = ((RepoContext4)repoContextHolder.getNonNullValue()).lookupValue(featureBranch);
                Sha1Digest remoteCommit = ((RepoContext4)repoContextHolder.getNonNullValue()).lookupValue(remoteBranch);
                if (featureCommit != null && remoteCommit != null) {
                    // Re-compares after the rebase. Ahead means success and gives the continuable
                    // message, and equal returns null. Still diverged or behind means the remote
                    // commits did not end up in the feature branch.
                    status = CommitComparator.compareRefsWithSettings(featureBranch, remoteBranch, (RepoContext4)repoContextHolder.getNonNullValue(), repository);
                    if (status != AheadBehindStatus.diverged && status != AheadBehindStatus.behind) {
                        return (status != AheadBehindStatus.ahead ? null : this.showIntegrateMessage("stdFeatureIntegrateRemoteSucceeded", "Verify integrated remote changes.", "The local feature branch has been rebased onto the remote branch '" + remoteBranch.getDisplayName() + "'.\n\n" + "You may now verify and push the branch, then invoke Integrate again.", true, steps));
                    } else {
                        // Not continuable, so it stops the run even when several steps may run at
                        // once.
                        return (scope) -> {
                            MessageDialogs.showWarningLater("stdFeatureIntegrateRemoteFailed", "Integrate Main", "Integrating the remote changes failed.", "You have to integrate the remote branch '" + remoteBranch.getDisplayName() + "' manually.", false, scope);
                        };
                    }
                } else {
                    return createBrokenRefsResult(mainBranchName);
                }
            }
        }
    }

    /**
     * Checks the main branch against its counterpart before anything is rebased. No outcome,
     * behind or equal returns null. Ahead or diverged returns a message that cannot continue, with
     * a key ending in Ahead or Diverged, so the run stops until the main branch is consolidated.
     */
    @Nullable
    final EdtTask resolveDivergedMain(@NotNull CommitRelation mainBranch, @NotNull RepoContext4 repoContext, @NotNull GitRepository repository, @NotNull IntegrationSteps steps) throws GitException {
        MergeOutcome outcome = mainBranch.mergeWith(repoContext, ComparatorFactory.create(repoContext.getRefStore(), Set.of(), repository));
        if (outcome != null && outcome.result != AheadBehindStatus.behind && outcome.result != AheadBehindStatus.equal) {
            boolean ahead = outcome.result == AheadBehindStatus.ahead;
            String mainBranchName = getMainBranchName(this.mainBranch);
            boolean canContinue = false;
            return this.showIntegrateMessage("stdFeatureIntegrateRemoteMainBranch" + (ahead ? "Ahead" : "Diverged"), "Resolve diverged " + mainBranchName + " branch.", "Branch '" + outcome.leftCommit.getDisplayName() + "' is " + (ahead ? "ahead of" : "diverged from") + " '" + outcome.rightCommit.getDisplayName() + "'.\n\n" + "Consolidate the '" + mainBranchName + "'-branch, then invoke Integrate again.", false, steps);
        } else {
            return null;
        }
    }

    /**
     * Rebases the feature branch onto main when main has commits the feature branch lacks, then
     * reports success. For example, feature commits F1, F2 and a new main commit M1 give a feature
     * list [F1, F2] and a main list [M1], so the run updates main and rebases. An empty main list
     * returns null and changes nothing. A missing main or feature commit returns the broken-refs
     * warning.
     */
    @Nullable
    final EdtTask integrateMainBranch(@NotNull CommitRef3 featureBranch, @NotNull CommitRelation mainBranch, @NotNull ObjectHolder repoContextHolder, @NotNull GitRepository repository, @NotNull CommandOutputSink commandOutput, @NotNull RepositoryChangeListener changeListener, @NotNull RepositoryClient client, @Nullable OperationHost operationHost, @Nullable ExecutorProvider executorProvider, IntegrationSteps steps, @NotNull ProgressSink progress, @NotNull Flag cancelFlag) throws GitException {
        String mainBranchName = getMainBranchName(mainBranch);
        RepoContext4 repoContext = (RepoContext4)repoContextHolder.getNonNullValue();
        Sha1Digest mainCommit = mainBranch.resolveHead(repoContext);
        Sha1Digest featureCommit = repoContext.lookupValue(featureBranch);
        if (mainCommit != null && featureCommit != null) {
            ComparatorFactory comparatorFactory = ComparatorFactory.create(repoContext.getRefStore(), Set.of(), repository);
            List featureCommits = new ArrayList();
            List mainCommits = new ArrayList();
            // The code treats the first list as the feature branch's own commits and the second as
            // main commits the feature branch lacks.
            CommitComparator.collectDifferences(featureCommit, mainCommit, featureCommits, mainCommits, comparatorFactory.createComparator());
            if (mainCommits.isEmpty()) {
                return null;
            } else {
                // Passed to IntegrateMainCallback to choose between a fast-forward and a rebase.
                boolean featureHasNoCommits = featureCommits.isEmpty();
                MergeOutcome outcome = mainBranch.mergeWith(repoContext, comparatorFactory);
                // Same test as resolveDivergedMain, but continuable and always under the Diverged
                // key. With the multi-step setting on, this returns null and skips the update and
                // rebase without a message.
                if (outcome != null && outcome.result != AheadBehindStatus.behind && outcome.result != AheadBehindStatus.equal) {
                    boolean ahead = outcome.result == AheadBehindStatus.ahead;
                    return this.showIntegrateMessage("stdFeatureIntegrateRemoteMainBranchDiverged", "Resolve diverged " + getMainBranchName(this.mainBranch) + " branch.", "Branch '" + outcome.leftCommit.getDisplayName() + "' is " + (ahead ? "ahead of" : "diverged from") + " '" + outcome.rightCommit.getDisplayName() + "'.\n\n" + "Review, then invoke Integrate again.", true, steps);
                } else {
                    OutputListener monitor = commandOutput.getMonitor();
                    // With allowAhead false, the local main branch is moved to main's head or an
                    // exception is thrown. It gets a newly opened context rather than the
                    // holder's.
                    updateMainBranch(false, mainBranch, comparatorFactory, RepoContext4.open(repository, true), client, monitor);
                    // The fast-forward or rebase runs as an IntegrateMainCallback inside the
                    // submodule update.
                    SubmodulesUpdater.runUpdate(new IntegrateMainCallback(this, featureHasNoCommits, mainBranch, featureBranch, monitor, client), OnOffAlways.on, client, operationHost, executorProvider, commandOutput, changeListener, progress, cancelFlag);
                    StringBuilder builder = new StringBuilder();
                    builder.append("The feature branch has been rebased onto '");
                    builder.append(mainBranch.getId());
                    builder.append("'.\n\n");
                    builder.append("You may now verify ");
                    // Without a remote there is nothing to push, so the message asks only for
                    // verification.
                    if (this.remote == null) {
                        builder.append("the branch.");
                    } else {
                        builder.append("and push the branch.");
                    }

                    return this.showIntegrateMessage("stdFeatureIntegrateMainSucceeded", "Verify integrated " + mainBranchName + " changes.", builder.toString(), true, steps);
                }
            }
        } else {
            return createBrokenRefsResult(mainBranchName);
        }
    }

    /**
     * Offers to push the feature branch when it differs from its remote branch. It returns null
     * without a remote or remote branch, or when both point at the same commit. It returns the
     * broken-refs warning when either commit is missing. With a remembered choice it pushes at
     * once or reports "Ready to Push"; otherwise it returns a question dialog whose answer
     * PushChoiceAction handles.
     */
    @Nullable
    final EdtTask pushFeatureBranch(@NotNull CommitRef3 featureBranch, @Nullable CommitRef3 remoteBranch, @NotNull ObjectHolder repoContextHolder, @Nullable Remote remote, RepositoryClient client, CommandOutputSink commandOutput, RepoPaths repoPaths, @NotNull String mainBranchName, CommandContext commandContext) throws GitException {
        if (remoteBranch != null && remote != null) {
            Sha1Digest featureCommit = ((RepoContext4)repoContextHolder.getNonNullValue()).lookupValue(featureBranch);
            Sha1Digest remoteCommit = ((RepoContext4)repoContextHolder.getNonNullValue()).lookupValue(remoteBranch);
            if (remoteCommit != null && featureCommit != null) {
                if (Objects.equals(featureCommit, remoteCommit)) {
                    return null;
                } else {
                    // The PushTask built here is used only through the dialog; the remembered-push
                    // path goes through pushWithLease instead.
                    PushRequests pushRequests = new PushRequests(null);
                    PushRefMapBuilder refMapBuilder = new PushRefMapBuilder();
                    refMapBuilder.addUnresolved(featureBranch);
                    PushRefMap refMap = refMapBuilder.build(false);
                    // Pushes only the feature branch, in with-lease mode like pushWithLease.
                    pushRequests.addRequest(new PushOptions(repoPaths, remote, refMap, PushMode.withLease, false));
                    PushTask pushTask = new PushTask(pushRequests, this.uiContext);
                    String optionKey = "stdFeatureIntegratePush";
                    // a remembered choice skips the question dialog
                    Boolean rememberedChoice = this.settings.getForcedFlag("stdFeatureIntegratePush");
                    if (rememberedChoice != null) {
                        if (rememberedChoice) {
                            // Runs in the calling thread with no progress reporting and no cancel
                            // flag.
                            pushWithLease(featureBranch, remote, client, commandOutput, ProgressSink.NONE, Flag.NONE, this.uiContext);
                            return new NamedEdtTask("Feature branch pushed", 3);
                        } else {
                            return new NamedEdtTask("Ready to Push", 3);
                        }
                    } else {
                        return (scope) -> {
                            OptionDialog dialog = new OptionDialog(MessageDialog.questionType, "stdFeatureIntegratePush", "Integrate Main", "Do you want to push the feature branch?", "Your feature branch is already up-to-date. After pushing the branch, you can Finish the feature.", "Push", "Don't Push", true, scope);
                            // Unticked by default; when it is ticked, PushChoiceAction stores the
                            // answer under the key read above.
                            dialog.setCheckBox("Remember choice", false);
                            dialog.show(new PushChoiceAction(this, commandContext, pushTask, featureBranch, remote, client, dialog));
                        };
                    }
                }
            } else {
                return createBrokenRefsResult(mainBranchName);
            }
        } else {
            return null;
        }
    }

    /**
     * Refreshes the server refs of the feature and main tracked branches, then reopens the
     * repository to pick them up.
     */
    public static void fetchTrackedBranches(@Nullable Remote remote, @NotNull RepoContext4 repoContext, @NotNull CommitRef3 featureBranch, @NotNull CommitRelation mainBranch, @NotNull RepositoryClient client, @NotNull ProgressSink progress, @NotNull GitRepository repository) throws GitException {
        // Without a remote nothing is fetched and the repository is not reopened.
        if (remote != null) {
            CommitRef3 trackedBranch = findTrackedBranch(featureBranch, repoContext);
            CommitRef3 mainTrackedBranch = mainBranch.getParent2();
            // Also skips the fetch and reopen when neither branch has a tracked branch.
            if (trackedBranch != null || mainTrackedBranch != null) {
                RemoteConfig remoteConfig = repoContext.getGraph();
                CommitRef3 trackedServerRef = trackedBranch == null ? null : remoteConfig.getServerRef(trackedBranch);
                CommitRef3 mainServerRef = mainTrackedBranch == null ? null : remoteConfig.getServerRef(mainTrackedBranch);
                // Drops whichever side has no server ref; for example, when the feature branch is
                // untracked only the main branch's ref is fetched.
                List refs = (List)Stream.of(trackedServerRef, mainServerRef).filter((ref) -> {
                    return ref != null;
                }).collect(Collectors.toList());
                client.createRemoteFetch().fetchWithTags(remote, refs, false, 0, OutputListener.ECHO, progress);
                // Reopened so that contexts opened afterwards read the fetched refs;
                // checkFetchedCommits takes such a context next to one opened before.
                repository.reopen();
            }
        }
    }

    /**
     * Pushes the single branch through a PushOperation in with-lease mode; pushFeatureBranch calls
     * it when the remembered choice is to push.
     */
    private static void pushWithLease(CommitRef3 branch, Remote remote, RepositoryClient client, CommandOutputSink commandOutput, ProgressSink progress, Flag cancelFlag, ShellScope scope) throws GitException {
        PushRefMapBuilder refMapBuilder = new PushRefMapBuilder();
        refMapBuilder.addUnresolved(branch);
        PushRefMap refMap = refMapBuilder.build(false);
        PushMode pushMode = PushMode.withLease;
        PushOperation pushOperation = new PushOperation(remote, refMap, false, scope);
        pushOperation.setPushMode(pushMode);
        pushOperation.execute(client, commandOutput, progress, cancelFlag);
    }

    /**
     * Delegates to the context's resolveRef; the result may be null when the branch tracks
     * nothing.
     */
    @Nullable
    public static CommitRef3 findTrackedBranch(@NotNull CommitRef3 branch, @NotNull RepoContext4 repoContext) {
        return repoContext.resolveRef(branch);
    }

    /**
     * Brings the local main branch to the main branch's resolved head, throwing GitException where
     * that is refused. It returns (mainCommit, null) when nothing needs updating or after an
     * update. It returns the comparison's two versions only when the local side is ahead and
     * allowAhead is true. Behind, and ahead without allowAhead, fall through to the ref update.
     */
    @NotNull
    public static NullablePair updateMainBranch(boolean allowAhead, @NotNull CommitRelation mainBranch, @NotNull ComparatorFactory comparatorFactory, @NotNull RepoContext4 repoContext, @NotNull RepositoryClient client, @NotNull OutputListener output) throws GitException {
        Sha1Digest mainCommit = mainBranch.resolveHead(repoContext);
        // A main branch that no longer resolves ends the operation with an error.
        if (mainCommit == null) {
            throw new GitException("Main branch '" + mainBranch.getId() + "' does not exist anymore.");
        } else {
            MergeOutcome outcome = mainBranch.mergeWith(repoContext, comparatorFactory);
            // No comparison result, or equal sides, means there is nothing to update.
            if (outcome != null && outcome.result != AheadBehindStatus.equal) {
                CommitRef3 localBranch = outcome.leftCommit;
                CommitRef3 remoteBranch = outcome.rightCommit;
                if (outcome.result == AheadBehindStatus.diverged) {
                    String reason = "Local branch '" + localBranch.getDisplayName() + "' is diverged from remote branch '" + remoteBranch.getDisplayName() + "'.";
                    throw new GitException("Can't update main branch '" + mainBranch.getId() + "'", reason);
                } else if (outcome.result == AheadBehindStatus.ahead && allowAhead) {
                    return new NullablePair(Assertions.requireNotNull(outcome.leftVersion), Assertions.requireNotNull(outcome.rightVersion));
                } else if (Objects.equals(repoContext.getHead(), localBranch)) {
                    throw new GitException("Can't update main branch '" + mainBranch.getId() + "'", "Local branch '" + localBranch.getDisplayName() + "' and remote branch '" + remoteBranch.getDisplayName() + "' must point to the same commit.");
                } else {
                    CommitRef3 trackedBranch = repoContext.resolveRef(localBranch);
                    // A tracked branch other than the main head is an error; a missing one is set
                    // as upstream after the update.
                    boolean trackingChanged = !Objects.equals(trackedBranch, mainBranch.getHead());
                    if (trackingChanged && trackedBranch != null) {
                        throw new GitException("Unexpected tracked branch '" + trackedBranch.getDisplayName() + "' for main branch '" + localBranch.getDisplayName() + "'");
                    } else {
                        RefCommand cherryPickCommand = client.createRefCommand();
                        // Moves the local branch to mainCommit with a message naming both
                        // branches.
                        cherryPickCommand.updateRef(localBranch, mainCommit, "Update '" + localBranch.getDisplayName() + "' to '" + remoteBranch.getDisplayName() + "'", output);
                        if (trackingChanged) {
                            SetUpstreamCommand logCommand = client.createSetUpstreamCommand();
                            logCommand.setUpstream(localBranch, remoteBranch, output);
                        }

                        // The second value stays null; only the ahead case returns both versions.
                        return new NullablePair(mainCommit, (Sha1Digest)null);
                    }
                }
            } else {
                return new NullablePair(mainCommit, (Sha1Digest)null);
            }
        }
    }

    @NotNull
    public static String getMainBranchName(@NotNull CommitRelation mainBranch) {
        String name = mainBranch.getId();
        return name;
    }

    /**
     * The reopen must come first so that the context opened next reads the current refs; every
     * user of the holder then sees the new context.
     */
    static void refreshRefs(@NotNull GitRepository repository, @NotNull ObjectHolder repoContextHolder) throws SourceException, RepositoryException {
        repository.reopen();
        repoContextHolder.swapValue(RepoContext4.open(repository, true));
    }

    /**
     * Non-continuable warning shared by every step that finds a needed commit missing.
     */
    @NotNull
    private static EdtTask createBrokenRefsResult(String mainBranchName) {
        EdtTask task = (scope) -> {
            MessageDialogs.showWarningLater("stdFeatureIntegrateRefsBroken", "Integrate Main", "Some refs are broken.", "Either the local or remote feature branch or " + mainBranchName + " branch seems to have been broken unexpectedly.", false, scope);
        };
        return task;
    }

    /**
     * Decides how a step result is presented. With canContinue and the multi-step setting on, it
     * returns null so the run goes on. If the progress dialog is turned off, a stopping result
     * becomes a warning and a continuable one becomes a NamedEdtTask; for example, the title
     * "Review the fetched commits." gives "Review the fetched commits". If the dialog is on, it
     * returns a task that opens IntegrateMainDialog with the step list.
     */
    @Nullable
    private EdtTask showIntegrateMessage(String messageKey, String title, String message, boolean canContinue, IntegrationSteps steps) {
        if (canContinue && runMultipleStepsOption.getValueSynchronized()) {
            return null;
        } else {
            String progressKey = "std.integrate.progress";
            if (!this.settings.getFlag("std.integrate.progress", true)) {
                return (!canContinue ? (EdtTask) (scope) -> {
                    MessageDialogs.showWarningLater(messageKey, "Integrate Main", title, message, false, scope);
                } : new NamedEdtTask(StringUtils.removeSuffix(title, "."), 3));
            } else {
                return (scope) -> {
                    // The dialog opens asynchronously on the display thread, after the text is
                    // logged.
                    DisplayManager.asyncExec(() -> {
                        LOG.info("Show: " + title + " - " + message);
                        (new IntegrateMainDialog("stdFeatureIntegrateProgress", title, message, steps, scope, (dontShowAgain) -> {
                            this.settings.setFlag("std.integrate.progress", !dontShowAgain);
                        })).show(OptionHandler.NO_OP);
                    });
                };
            }
        }
    }
}

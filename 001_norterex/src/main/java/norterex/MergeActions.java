/*
 * Starts merges from a branches-view selection or from a ref, and sends each request down one of
 * three paths: a subtree merge when the branch state names a subtree, a confirmation dialog when
 * GitFlowConfig reports a direct-master warning, or an interactive choice of merge mode. The
 * choice path registers a status source that computes the merge kind, then shows either a no-op
 * notice or an option dialog. The picked index in that dialog becomes the three flags for
 * runMerge. Entry points are gated by checkHeadValid or isBlocked. Confirmed paths end by
 * registering an operation with the command context of the shared ActionContext3.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MergeActions {

    /**
     * Supplies the shell scope for dialogs, the command context that operations are registered
     * with, and the operation host.
     */
    private final ActionContext3 context;
    /**
     * Passed to each operation, and the source of the action type used for the conflict output
     * patterns.
     */
    private final ActionOptions dispatcher;
    /**
     * May be null; it is only handed on to MergeRefOperation.
     */
    private final EnvironmentAction history;

    /**
     * If subtree is non-null, returns it, otherwise shows an error dialog and returns null.
     */
    @Nullable
    public static FsPath requireSubtree(@Nullable final FsPath subtree,
                                        @NotNull final String id,
                                        @NotNull final String action,
                                        @NotNull final ShellScope scope) {
        if (subtree != null) {
            return subtree;
        }
        // The warning is queued rather than shown inline, and callers learn of the failure only
        // through the null return.
        MessageDialogs.showWarningLater(
                "sgOperationNonUniqueSubtree",
                id,
                action + " is not possible.",
                "You can't " + action.toLowerCase() + " from a history which belongs to multiple subtrees at the same time.",
                false,
                scope
        );
        return null;
    }

    public static void mergeSubtree(@NotNull final BranchState2 branchState,
                                    @NotNull final NamedRef2 ref,
                                    @NotNull final RepoPaths paths,
                                    @NotNull final CommandContext operations,
                                    @NotNull final ShellScope scope) {
        // A null from getSingle(true) ends the merge here, after requireSubtree has shown its
        // warning.
        final FsPath subtree = requireSubtree(branchState.getSingle(true), SubtreeLabels.getSubtreeMergeTitle(), "Merge", scope);
        if (subtree == null) {
            return;
        }

        final String prefix = subtree.toRelativeString();
        final OptionDialog dialog = new OptionDialog(
                "sgSubtreeMergeWithPrefix",
                SubtreeLabels.getSubtreeMergeTitle(),
                "Do you want to merge subtree '" + prefix + "'?",
                "Changes from '" + ref.getShortName() + "' will be merged into sub-directory '" + prefix + "'.",
                SubtreeLabels.getMergeTitle(),
                false,
                scope
        );

        // Nothing runs until the user confirms; SubtreeMergeConfirm then registers a SubtreeMerge
        // for this ref and subtree.
        dialog.show(new SubtreeMergeConfirm(operations, paths, subtree, ref));
    }

    @NotNull
    public static EdtTask noopMergeAction() {
        // Returns a task instead of showing the notice at once, so it can be handed back as a
        // status-source result; it registers no operation.
        return scope -> MessageDialogs.showInfoLater(
                "sgMergeNoop",
                MergeTexts.getMergeTitle(),
                "There is nothing to merge.",
                "Merging a commit's own history into itself is technically allowed by Git but it's a no-op and will not give a new commit nor any other meaningful changes.",
                false,
                scope
        );
    }

    /**
     * Appends the suffix when commitName is non-null, not when it is null:
     * noCommitName("sgMergeHowToMerge", "x") gives "sgMergeHowToMergeNoCommit", so dialogs that
     * carry a detail get a separate id.
     */
    public static String noCommitName(@NotNull final String id, @Nullable final String commitName) {
        return id + (commitName != null ? "NoCommit" : "");
    }

    /**
     * A null detail leaves the text unchanged; otherwise the detail follows after one blank line.
     */
    public static String appendDetail(@NotNull final String text, @Nullable final String detail) {
        return text + (detail != null ? "\n\n" + detail : "");
    }

    public MergeActions(@NotNull final ActionContext3 context,
                        @NotNull final ActionOptions dispatcher,
                        @Nullable final EnvironmentAction history) {
        this.context = context;
        this.dispatcher = dispatcher;
        this.history = history;
    }

    /**
     * The node is a snapshot of the current state. True only when exactly one side is present;
     * both present or both missing give false.
     */
    public boolean hasSingleMergeSide(final BranchesViewSelection node) {
        return (null == node.firstRef()) != (null == node.firstBranchRef());
    }

    public void startMerge(@NotNull final BranchesViewSelection node, @NotNull final RepositoryInfo repository) {
        // Nothing happens when checkHeadValid returns false; otherwise the selection pair is
        // resolved with freshly created conflict patterns.
        if (RepositoryActionBase.checkHeadValid(repository, MergeTexts.getMergeTitle(), context.getShellScope())) {
            mergeFromPair(node, createOutputPatterns());
        }
    }

    public void startMergeOfRef(@NotNull final Sha1Digest commit, @NotNull final CommitRef3 ref, @NotNull final BranchState2 state, @NotNull final RepositoryInfo repository) {
        if (RepositoryActionBase.checkHeadValid(repository, MergeTexts.getMergeTitle(), context.getShellScope())) {
            // Unlike startMerge, the commit, ref and subtree state are given directly, so no
            // selection is inspected.
            mergeWithTree(commit, ref, state, repository, createOutputPatterns());
        }
    }

    public void mergeRevisions(final RepositoryInfo repository, final Sha1Digest commit, final NamedRef2 ref, @NotNull final BranchState2 state, @Nullable final OutputPatterns patterns) {
        // Gated by isBlocked instead of checkHeadValid, and the patterns come from the caller and
        // may be null rather than being created here.
        if (!ActionChecks.isBlocked(repository, MergeTexts.getMergeTitle(), true, true, context, dispatcher)) {
            mergeWithTree(commit, ref, state, repository, patterns);
        }
    }

    /**
     * showDialog, merge and smartMerge are passed through unchanged to MergeRefOperation;
     * chooseMergeMode derives them from the chosen option index.
     */
    public void runMerge(@NotNull final NamedRef2 ref, final boolean showDialog, final boolean merge, final boolean smartMerge, final RepoPaths paths, @Nullable final OutputPatterns patterns) {
        // The merge runs as a registered command named "Merge", and the output patterns are
        // attached to that name through setContext.
        context.getCommandContext().registerCommand(
                new MergeRefOperation(paths, ref, showDialog, merge, smartMerge, context.getOperationHost(), dispatcher, history),
                new OperationName("Merge").setContext(patterns)
        );
    }

    public void startBranchMerge(@NotNull final CommitRef3 ref, @NotNull final RepositoryInfo repository) {
        // Skips every dialog: once the head check passes, a FastForwardOperation is registered for
        // the ref.
        if (RepositoryActionBase.checkHeadValid(repository, MergeTexts.getMergeName(), context.getShellScope())) {
            context.getCommandContext().registerCommand(
                    new FastForwardOperation(repository, ref, context.getOperationHost(), dispatcher),
                    new OperationName(MergeTexts.getMergeName())
            );
        }
    }

    private OutputPatterns createOutputPatterns() {
        // Conflict patterns keyed on "git.merge.branch" and the dispatcher's action type; both
        // startMerge and startMergeOfRef use them.
        return OutputPatterns.forConflicts("git.merge.branch", dispatcher.getActionType());
    }

    private void mergeFromPair(final BranchesViewSelection node, @Nullable final OutputPatterns patterns) {
        final BranchNode firstBranch = node.firstRef();
        final BranchNode secondBranch = node.firstBranchRef();
        // The first ref wins when both sides are set, and its branch state decides whether this
        // becomes a subtree merge.
        final BranchNode chosenBranch = firstBranch != null ? firstBranch : secondBranch;
        final RepoPaths paths = node.getHead();
        if (chosenBranch != null) {
            final BranchState2 settings = chosenBranch.getBranchState();
            // A non-empty local subtree state diverts to mergeSubtree and skips the normal mode
            // choice.
            if (!settings.isLocalEmpty()) {
                mergeSubtree(settings, chosenBranch.getState(), paths, context.getCommandContext(), context.getShellScope());
                return;
            }
        }
        if (firstBranch != null) {
            Sha1Digest commit = firstBranch.getRepository();
            CommitRef3 ref = firstBranch.getState();

            // Current branch behind its tracked branch: merge the tracked branch instead
            Sha1Digest remote = firstBranch.getTrackedRemote();
            if (firstBranch.isFlagged() && remote != null) {
                CommitRef3 trackedBranch = firstBranch.getTrackedBranch();
                Integer behind = firstBranch.getBehind();
                // Example: behind 3 with a tracked branch swaps in the remote commit and the
                // tracked branch; behind 0 or null keeps the branch's own commit and ref.
                if (trackedBranch != null && behind != null && behind > 0) {
                    commit = remote;
                    ref = trackedBranch;
                }
            }

            chooseMergeMode(commit, ref, paths, patterns);
        } else if (secondBranch != null) {
            // Only reached when there is no first ref; the second ref is merged as is, with no
            // tracked-branch swap.
            chooseMergeMode(secondBranch.getRepository(), secondBranch.getState(), paths, patterns);
        }
    }

    private void mergeWithTree(final Sha1Digest commit, final NamedRef2 ref, @NotNull final BranchState2 state, final RepositoryInfo repository, @Nullable final OutputPatterns patterns) {
        // Same subtree rule as in mergeFromPair, applied to the state passed in.
        if (!state.isLocalEmpty()) {
            mergeSubtree(state, ref, repository, context.getCommandContext(), context.getShellScope());
        } else {
            // A non-null warning changes the flow: the user only confirms, and MergeConfirm then
            // calls runMerge with all three flags false, so the mode choice and the commit
            // argument are both skipped.
            String warning = GitFlowConfig.getDirectMasterWarning(repository, "merging");
            if (warning != null) {
                // The warning is always non-null here, so the id becomes "sgMergeConfirmNoCommit"
                // and the warning is appended below the description.
                final OptionDialog dialog = new OptionDialog(
                        noCommitName("sgMergeConfirm", warning),
                        "Merge",
                        "Do you want to perform the merge?",
                        appendDetail("The selected revisions(s) will be merged to the working tree.", warning),
                        "Merge",
                        false,
                        context.getShellScope()
                );
                dialog.show(new MergeConfirm(this, ref, repository, patterns));
            } else {
                chooseMergeMode(commit, ref, repository, patterns);
            }
        }
    }

    private void chooseMergeMode(final Sha1Digest commit, final NamedRef2 ref, final RepoPaths paths, @Nullable final OutputPatterns patterns) {
        final String title;
        // The title names what is merged: a DigestLabel gives "commit" plus the abbreviated
        // digest, and a CommitRef3 gives for example "tag 'v1'" or "branch 'main'" from its short
        // name. Any other NamedRef2 type throws BugException.
        if (ref instanceof DigestLabel) {
            DigestLabel label = (DigestLabel) ref;
            title = "commit " + ObjectIds.abbreviate(label.getDigest());
        } else if (ref instanceof CommitRef3) {
            CommitRef3 branch = (CommitRef3) ref;
            title = (branch.isTag() ? "tag" : "branch") + " '" + ref.getShortName() + "'";
        } else {
            throw new BugException();
        }

        // The merge kind is computed inside the status source, which receives the repo and a
        // cancel flag; the source's result is the next UI task, not the merge itself.
        context.getCommandContext().setStatusSource((repo, progress, cancel, scope) -> {
            final NullablePair<MergeKind, String> pair = MergeHelper.computeMergeResult(commit, paths, repo, cancel);
            final MergeKind kind = pair.first;
            final String detail = pair.second;
            // A no-op result ends with the info notice, and no merge is registered.
            if (kind == MergeKind.noop) {
                return noopMergeAction();
            }
            return _dialogScope -> {
                final String unusedNote = "Merge to Working Tree will prepare a merge commit while Squash-Merge will prepare a normal commit (discarding the information about what commits were merged) - in both cases to be committed manually later.";
                final List<String> options = new ArrayList<>();
                final String help;
                final int first;
                // Fast-forward is offered only when the kind is fastForward and there is no
                // detail; with a detail, the non-fast-forward help text is used even for a
                // fast-forward kind.
                if (kind == MergeKind.fastForward && detail == null) {
                    help = "Fast-forward merge means to just move the current branch (HEAD) forward to the selected commit. Alternatively you can create a merge commit or merge to the working tree.\n"
                            + "Merge to Working Tree will prepare a merge commit while Squash-Merge will prepare a normal commit (discarding the information about what commits were merged) - in both cases to be committed manually later.";
                    options.add(MergeTexts.getFastForwardName());
                    first = 1;
                } else {
                    help = "If there is no conflict, Git can automatically create a merge commit. Alternatively, you can opt to merge to the working tree.\n"
                            + "Merge to Working Tree will prepare a merge commit while Squash-Merge will prepare a normal commit (discarding the information about what commits were merged) - in both cases to be committed manually later.";
                    first = 0;
                }
                // A detail removes the create-merge-commit option, so the list then holds only
                // working tree and squash.
                if (detail == null) {
                    options.add(MergeTexts.getCreateMergeCommitName());
                }
                options.add(MergeTexts.getMergeToWorkingTreeName());
                options.add(MergeTexts.getSquashMergeName());

                // Option 0 is preselected; depending on which options were added, that is
                // fast-forward, create merge commit or working tree.
                ChoiceDialog.create(
                        noCommitName("sgMergeHowToMerge", detail),
                        MergeTexts.getMergeTitle(),
                        MergeTexts.getMergeQuestion(title),
                        appendDetail(help, detail),
                        options,
                        0,
                        _dialogScope
                ).show(index -> {
                    // A negative index registers no merge. Without fast-forward or detail the list
                    // is commit, working tree, squash with first 0, so index 0 sets merge, index 1
                    // sets no flag and index 2 sets smartMerge.
                    if (index < 0) {
                        return;
                    }
                    // Derived from the list layout: index < first selects fast-forward, index ==
                    // first the merge commit, the last index squash. Example with fast-forward:
                    // indices 0..3 give FF, commit, working tree, squash. With a detail and first
                    // 0, index 0 is working tree and gives merge false, since the merge-commit
                    // slot is missing.
                    runMerge(ref, index < first, index == first && detail == null, index == options.size() - 1, paths, patterns);
                });
            };
        });
    }
}

/*
 * Turns a chosen ref or commit into a CheckoutRequest, and is also that immutable request value.
 * checkoutBranch routes by ref kind: refs with a remote go to checkoutLocalBranch, non-branch refs
 * to checkoutCommit, and plain branches through an ancestry check to confirmCheckout. Steps that
 * need a repository client run inside work given to CommandContext.submit, whose returned lambda
 * then shows a dialog with the computed result. Dialog handlers end in completeCheckout or a
 * directly built request for the consumer, and createCheckoutAction supplies a consumer that
 * registers one CheckoutOperation per request.
 */
package norterex;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CheckoutRequest {

    /**
     * A non-branch ref with no known commit only gets a warning and never reaches the consumer;
     * every other path here ends in showing a dialog.
     */
    public static void checkoutBranch(@NotNull final CommitRef3 branchRef, @NotNull final RepositoryInfo repo,
                                      @NotNull CommandContext callback, @NotNull final Consumer consumer,
                                      @NotNull OptionStore options, @NotNull Preferences preferences,
                                      @NotNull ShellScope conflicts) {

        if (branchRef.hasRemote()) {
            checkoutLocalBranch(branchRef, repo, callback, consumer, conflicts);
        } else {
            // The commit id and, for branches, the compared ref both come from this one ref
            // database; commitId may be null when the ref has no entry.
            final RepoContext4 branches = repo.getRefDatabase();
            final Sha1Digest commitId = branches.lookupValue(branchRef);
            if (!branchRef.isBranch()) {
                if (commitId == null) {
                    MessageDialogs.showWarningLater("sgCheckoutTargetNoCommit",
                            "Invalid Ref",
                            "Could not determined commit for '" + branchRef.getNameWithoutRemote() + "'.",
                            "This indicates a temporary inconsistency of different data sources." +
                                    " Refreshing the repository contents should resolve the problem.", false,
                            conflicts);
                } else {
                    checkoutCommit(commitId, repo, consumer, conflicts);
                }
            } else {
                callback.submit((host, progress, monitor, conflicts1) -> {
                    // offer a fast-forward only if the tracked commit is ahead of the local one
                    Sha1Digest candidate = null;

                    // If either the resolved ref or commitId is null, candidate stays null and
                    // confirmCheckout takes its plain confirmation path.
                    CommitRef3 resolved = branches.resolveRef(branchRef);
                    if (resolved != null && commitId != null) {
                        try (RepositoryClient client = host.createClientEnvironment(repo)) {
                            final Sha1Digest trackedCommit = branches.resolveValue(resolved);
                            // Equal commits skip the walker. Example: local at A, resolved ref at
                            // B, and isRenamed(B, A) true, so B becomes the fast-forward commit;
                            // if it returns false the candidate stays null.
                            if (!Objects.equals(commitId, trackedCommit) &&
                                    RenamePathWalker.isRenamed(trackedCommit, commitId, client.openRepository(), monitor)) {
                                candidate = trackedCommit;
                            }
                        }
                    }

                    // candidate is reassigned above, so it is copied into a final local that the
                    // returned lambda can capture.
                    final Sha1Digest fastForwardCommit = candidate;
                    return innerConflicts -> confirmCheckout(branchRef, fastForwardCommit, consumer, options, preferences, innerConflicts);
                });
            }
        }
    }

    /**
     * The dialog offers the branches already pointing at the commit, HEAD excluded;
     * CommitCheckoutJob then builds the request from the dialog's state.
     */
    public static void checkoutCommit(@NotNull Sha1Digest commitId, @NotNull RepositoryInfo repo,
                                      @NotNull Consumer consumer, @NotNull ShellScope conflicts) {
        CheckoutBranchDialog job = CheckoutBranchDialog.create(findBranchesAtCommit(commitId, repo), repo, conflicts);
        job.show(new CommitCheckoutJob(commitId, job, consumer));
    }

    /**
     * May return an empty list. Example: main (HEAD), feature and fix all at commit C gives
     * [feature, fix] in FullNameComparator order; refs whose lookup yields null never match
     * because commitId.equals(null) is false.
     */
    @NotNull
    public static List findBranchesAtCommit(@NotNull Sha1Digest commitId, @NotNull RepositoryInfo repo) {
        final CommitRef3 head = repo.getHead();
        final RepoContext4 branches = repo.getRefDatabase();
        return CollectionUtils.sortedCopy(branches.filterRefs((Predicate<CommitRef3>) ref -> ref.isBranch() && !ref.equals(head)
            && commitId.equals(branches.lookupValue(ref))), FullNameComparator.INSTANCE);
    }

    /**
     * Each request accepted by the returned consumer registers a new CheckoutOperation, named from
     * "Check Out" and unhandledOptions, with all other arguments shared across those operations.
     */
    public static Consumer createCheckoutAction(@NotNull RepoPaths treeData,
                                                CommandContext callback, @NotNull GlobalStashSettingsProvider checkoutContext,
                                                @NotNull OperationHost operationHost,
                                                @NotNull ExecutorProvider executorProvider, OptionStore unhandledOptions,
                                                @NotNull ChangeChecker changeChecker,
                                                @Nullable PostCheckoutHook postCheckoutHook,
                                                @NotNull ShellScope conflicts) {
        return (Consumer<CheckoutRequest>) checkoutRequest -> {
            callback.registerCommand(
                new CheckoutOperation(treeData, checkoutRequest, checkoutContext, operationHost, executorProvider, changeChecker, conflicts, postCheckoutHook),
                CheckoutOperation.createOperationName("Check Out", unhandledOptions));
        };
    }

    public static CheckoutRequest of(@NotNull NamedRef2 newCheckoutRef, @Nullable CommitRef3 branch,
                                         boolean newBranch, boolean forced) {
        return new CheckoutRequest(newCheckoutRef, branch, newBranch, forced, null);
    }

    private final NamedRef2 repository;
    private final CommitRef3 branch;
    private final boolean newBranch;
    private final boolean forced;
    /**
     * Set by FastForwardPrompt when the fast-forward is accepted and by completeCheckout when the
     * dialog reports isBehind; null means there is no commit to move to.
     */
    @Nullable
    private final Sha1Digest commit;

    CheckoutRequest(@NotNull NamedRef2 repository, @Nullable CommitRef3 branch,
                        boolean newBranch, boolean forced, @Nullable Sha1Digest commit) {
        this.repository = repository;
        this.branch = branch;
        this.newBranch = newBranch;
        this.forced = forced;
        this.commit = commit;
    }

    @NotNull
    public NamedRef2 getRepository() {
        return this.repository;
    }

    @Nullable
    public CommitRef3 getBranch() {
        return branch;
    }

    public boolean isNewBranch() {
        return newBranch;
    }

    public boolean isForced() {
        return forced;
    }

    @Nullable
    public Sha1Digest getCommit() {
        return commit;
    }

    /**
     * Precondition: branchRef has a remote, asserted below. Zero or several matching local refs go
     * straight to a dialog with DivergedCheckoutJob; exactly one first gets a sync-status check.
     */
    private static void checkoutLocalBranch(@NotNull CommitRef3 branchRef, RepositoryInfo repo, CommandContext callback,
                                            @NotNull Consumer consumer, @NotNull ShellScope progressMonitor) {

        Assertions.assertTrue(branchRef.hasRemote());

        final RepoContext4 branches = repo.getRefDatabase();
        final Set refs = RepoContext4.findMatchingRefs(branchRef, branches);
        final Sha1Digest commitId = branches.resolveValue(branchRef);

        if (refs.size() != 1) {
            final CheckoutBranchDialog job = CheckoutBranchDialog.create(branchRef, repo, progressMonitor);
            job.show(new DivergedCheckoutJob(commitId, job, consumer));
        } else {
            final CommitRef3 localBranch = (CommitRef3) refs.iterator().next();

            // Computed before submit so the returned lambda can decide whether to offer a tracking
            // target.
            final boolean isHead = Objects.equals(localBranch, branches.getHead());

            callback.submit((host, progress, monitor, conflicts) -> {
                SyncStatus status;

                try (RepositoryClient client = host.createClientEnvironment(repo)) {
                    final Repository6 repository = client.openRepository();
                    final Sha1Digest localCommit = branches.resolveValue(localBranch);
                    // Order matters: equal is tested first so identical commits are never called
                    // ahead or behind. Otherwise ahead if isRenamed(localCommit, commitId), behind
                    // if isRenamed(commitId, localCommit), diverged if neither.
                    if (Objects.equals(localCommit, commitId)) {
                        status = SyncStatus.equal;
                    } else if (RenamePathWalker.isRenamed(localCommit, commitId, repository, monitor)) {
                        status = SyncStatus.ahead;
                    } else if (RenamePathWalker.isRenamed(commitId, localCommit, repository, monitor)) {
                        status = SyncStatus.behind;
                    } else {
                        status = SyncStatus.diverged;
                    }
                }

                return innerConflicts -> {
                    TrackingInfo target;
                    // The local branch is offered as a target unless it is already HEAD and not
                    // behind. Example: HEAD branch with status equal gives null; a non-HEAD branch
                    // that is ahead gets the plain label; a behind branch gets the fast-forward
                    // label.
                    if (!isHead || status == SyncStatus.behind) {
                        String label = status == SyncStatus.behind
                                ? "Checkout and fast-forward local branch '" + localBranch.getNameWithoutRemote() + "'"
                                : "Checkout local branch '" + localBranch.getNameWithoutRemote() + "'";
                        target = new TrackingInfo(localBranch, label, status);
                    } else {
                        target = null;
                    }

                    final CheckoutBranchDialog job = CheckoutBranchDialog.create(branchRef, target, repo, progressMonitor);
                    job.show(new BranchCheckoutJob(commitId, job, consumer));
                };
            });
        }
    }

    /**
     * Precondition: branchRef is a branch. A non-null commitId is the fast-forward candidate found
     * in checkoutBranch and brings up a two-choice dialog; null brings up a plain confirmation.
     */
    private static void confirmCheckout(@NotNull CommitRef3 branchRef,
                                        @Nullable Sha1Digest commitId, @NotNull Consumer consumer, OptionStore optionStore,
                                        Preferences modelHolder, ShellScope progressMonitor) {
        Assertions.assertTrue(branchRef.isBranch());
        if (commitId != null) {

            // The dialog's initial choice is read from this key, defaulting to false;
            // FastForwardPrompt writes the user's answer under the same key.
            final String key = "git.switchBranch.fastForward";
            final AffirmationDialog dialog = new AffirmationDialog("sgCheckoutFastForwardMerge",
                    BranchDialogTexts.checkOutLabel(),
                    "Do you want to fast-forward-merge remote changes after checking out '"
                            + branchRef.getDisplayName() + "'?",
                    "Fast-forward-merging automatically moves the branch forward to the tracked remote branch.",
                    "Fast-Forward-Merge", "Just Checkout", modelHolder.getBoolean(key, false), false,
                    progressMonitor);

            dialog.show(new FastForwardPrompt(optionStore, consumer, branchRef, commitId));
        } else {
            // Confirmation tied to the "git.switchBranch.confirmation" option; on accept the
            // consumer gets a request with no branch, no new branch, not forced and no commit.
            OptionDialog.show("sgCheckoutLocalBranchConfirm",
                    BranchDialogTexts.checkOutLabel(),
                    "Do you want to checkout the branch '" + branchRef.getDisplayName() + "'?",
                    "This will make '" + branchRef.getDisplayName() + "' your current branch.", "Checkout",
                    optionStore, "git.switchBranch.confirmation", progressMonitor, () -> {
                        consumer.accept(CheckoutRequest.of(branchRef, null, false, false));
                    });
        }
    }

    /**
     * Without a checkout target in the dialog, the commit itself is wrapped in a DigestLabel; the
     * commit is carried only when isBehind is true. isOverwriteConfirmed feeds newBranch and
     * isTrackingRemote feeds forced.
     */
    static void completeCheckout(@NotNull Sha1Digest commitId, @NotNull CheckoutBranchDialog request,
                                 @NotNull Consumer consumer) {
        CommitRef3 ref = request.getCheckoutTarget();
        final CommitRef3 branch = request.getTargetRef();
        final boolean newBranch = request.isOverwriteConfirmed();
        final boolean forced = request.isTrackingRemote();
        final Sha1Digest commitToUse = request.isBehind() ? commitId : null;
        consumer.accept(new CheckoutRequest(ref != null ? ref : new DigestLabel(commitId),
                branch, newBranch, forced, commitToUse));
    }
}

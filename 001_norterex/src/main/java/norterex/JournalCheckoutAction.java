/*
 * Menu action that checks out the local branch labelled on the selected commit. A plain branch ref
 * is checked out at once. Otherwise a background command compares the local branch with the
 * selected ref, and the returned callback asks whether to check out the diverged branch or
 * fast-forward it first, or checks out directly if neither case applies. Every path ends in
 * checkOut, which registers a BranchUpdateCheckoutTask. The title shows the branch name and is
 * refreshed on each context change.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JournalCheckoutAction extends AbstractRepositoryItem {

    public JournalCheckoutAction(@NotNull BranchNode3 node, @NotNull ActionContext2 context, @NotNull ActionOptions options) {
        super(node, context, options);
        initialize();
    }

    /**
     * Ignoring outside calls keeps the branch-specific title from contextChanged in place.
     */
    @Override
    public void setTitle(String title) {
        // The title is set dynamically in contextChanged()
    }

    @Override
    public void contextChanged() {
        super.contextChanged();
        final Pair<CommitRef3, BranchState2> target = findCheckoutTarget(getSelectedItem());
        // With no target the previous title stays.
        if (target == null)
            return;
        super.setTitle("Check Out '" + target.first.getNameWithoutRemote() + "'");
    }

    protected boolean hasCheckoutTarget(@NotNull BranchNode3 node) {
        return findCheckoutTarget(node) != null;
    }

    protected boolean isCheckoutAvailable(@NotNull BranchNode3 node) {
        final Pair<CommitRef3, BranchState2> target = findCheckoutTarget(node);
        return target != null;
    }

    protected void checkOutSelected(@NotNull BranchNode3 node) {
        final ScopedRepo repView = Assertions.requireNotNull(node.getScopedRepo());
        final Pair<CommitRef3, BranchState2> target = Assertions.requireNotNull(findCheckoutTarget(node));

        // The checkout runs only after the branch state has been confirmed or accepted.
        CheckoutController.confirmSubtreeCheckout(target.second, context.getShellScope(), () -> {
            final CommitRef3 branch = target.first;
            if (branch.isBranch()) {
                checkOut(branch, null, repView);
            } else {
                context.getCommandContext().submit((ctx, panel, monitor, shell) -> {
                    // Both flags are computed inside the try block, so the repository client is
                    // closed before any dialog opens.
                    final boolean diverged, fastForward;
                    final CommitRef3 localBranch = CommitRef3.toBranchFromRef(branch);
                    try (RepositoryClient client = ctx.createClientEnvironment(repView)) {
                        final Repository6 rep = client.openRepository();
                        final Sha1Digest oldBranch = rep.resolveCommit(localBranch);
                        final Sha1Digest newBranch = rep.resolveCommit(branch);
                        // An unresolved local branch counts as not moved, so it falls through to a
                        // plain checkout of the local name.
                        final boolean moved = oldBranch != null && !Objects.equals(oldBranch, newBranch);
                        // Both checks call RenamePathWalker.isRenamed with the two refs in
                        // opposite order; diverged needs a move where neither holds.
                        fastForward = moved && RenamePathWalker.isRenamed(branch, localBranch, rep, monitor);
                        diverged = moved && !fastForward && !RenamePathWalker.isRenamed(localBranch, branch, rep, monitor);
                    }
                    // The work above runs in the background; this callback receives s and opens
                    // the chosen dialog or checks out directly.
                    return (s) -> {
                        if (diverged) {
                            new OptionDialog("sgJournalCheckoutLocallyDiverged", getText(),
                                    "Do you want to check out locally diverged '" + localBranch.getDisplayName() + "'?",
                                    GitUser.getAuthorEmail() + " will check out local '" + localBranch.getDisplayName() + "' which is diverged from '"
                                            + branch.getDisplayName() + "'. After checking out '" + localBranch.getNameWithoutRemote()
                                            + "' you should probably integrate the diverged remote changes.",
                                    "Check Out", false, s).show(new DivergedCheckout(this, localBranch, repView));
                        } else if (fastForward) {
                            new AffirmationDialog("sgJournalCheckoutFastForward", getText(),
                                    "Should local '" + localBranch.getDisplayName() + "' be fast-forwarded to '"
                                            + branch.getDisplayName() + "'?",
                                    "The local branch '" + localBranch.getDisplayName() + "' is behind '"
                                            + branch.getDisplayName() + "'. You may fast-forward now or do it manually later, e.g. by checking out the branch '"
                                            + localBranch.getDisplayName() + "'.", "Fast-Forward", "Leave as is",
                                    true, false, s)
                                    .show(new FastForwardCheckout(this, localBranch, branch, repView));
                        } else {
                            checkOut(localBranch, null, repView);
                        }
                    };
                });
            }
        });
    }

    public String getLowerCaseTitle() {
        return getText().toLowerCase();
    }

    @Nullable
    private Pair<CommitRef3, BranchState2> findCheckoutTarget(@NotNull BranchNode3 node) {
        // Without a scoped repository nothing can be checked out, and the action is disabled.
        if (node.getScopedRepo() == null)
            return null;
        final GraphCommit graphNode = getDataOf(node).getSelectedCommit();
        if (graphNode == null)
            return null;
        // Labels are scanned in order and the first local, non-remote ref wins; if its getRef is
        // null the search stops with null and later labels are not tried.
        for (RefDiff ref : (List<RefDiff>) graphNode.getLabels()) {
            final RevisionRef local = (RevisionRef) ref.getLocalRef();
            if (local != null && !local.isRemote()) {
                final CommitRef3 branch = local.getRef();
                // The commit's branch state is kept beside the ref for the confirmation in
                // checkOutSelected.
                return branch != null ? new Pair<>(branch, graphNode.getBranchState()) : null;
            }
        }
        return null;
    }

    @NotNull
    private CommitSelection5 getDataOf(@NotNull BranchNode3 node) {
        CommitSelection5 data = node.getDiff(true);
        return data;
    }

    /**
     * A null branch skips the ref update; a non-null one first moves commit to it, as the
     * fast-forward callback does.
     */
    final void checkOut(@NotNull CommitRef3 commit, @Nullable CommitRef3 branch,
                        @NotNull ScopedRepo repository) {
        // BranchUpdateCheckoutTask takes (target, branch), so commit is passed as its branch and branch as
        // its target.
        context.getCommandContext().registerCommand(
                new BranchUpdateCheckoutTask(this, repository, branch, commit), new OperationName("Check Out"));
    }

    @Override
    protected boolean isEnabled(@NotNull CommandAwareComponent comp) {
        return hasCheckoutTarget((BranchNode3) comp);
    }

    @Override
    protected boolean isVisible(@NotNull Object selectedItem) {
        // Visibility and enablement both reduce to having a checkout target.
        return isCheckoutAvailable((BranchNode3) selectedItem);
    }

    @Override
    protected void perform(@NotNull Object selectedItem) {
        checkOutSelected((BranchNode3) selectedItem);
    }
}

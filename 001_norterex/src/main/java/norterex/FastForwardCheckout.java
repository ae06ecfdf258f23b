package norterex;

/**
 * Dialog callback for the fast-forward prompt: confirming moves the local branch to the target
 * before checkout, and cancelling checks it out unchanged.
 */
class FastForwardCheckout extends AbstractOptionListener {
    final CommitRef3 branch;
    final CommitRef3 target;
    final ScopedRepo repository;
    final JournalCheckoutAction action;

    FastForwardCheckout(JournalCheckoutAction action, CommitRef3 branch, CommitRef3 target, ScopedRepo repository) {
        this.action = action;
        this.branch = branch;
        this.target = target;
        this.repository = repository;
    }

    @Override
    protected void resetCache() {
        // The non-null target makes BranchUpdateCheckoutTask update the ref before checking out.
        action.checkOut(branch, target, repository);
    }

    @Override
    protected void onCancel() {
        action.checkOut(branch, null, repository);
    }
}

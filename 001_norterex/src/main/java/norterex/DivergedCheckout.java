/*
 * Dialog callback that checks out a locally diverged branch as it stands, passing no target so the
 * ref is not moved.
 */
package norterex;

class DivergedCheckout extends OptionHandler2 {
    final CommitRef3 branch;
    final ScopedRepo repository;
    final JournalCheckoutAction action;

    DivergedCheckout(JournalCheckoutAction action, CommitRef3 branch, ScopedRepo repository) {
        this.action = action;
        this.branch = branch;
        this.repository = repository;
    }

    @Override
    protected void resetCache() {
        action.checkOut(branch, null, repository);
    }
}

/*
 * Dialog callback from CommitSupport.confirmEmptyCommit; resetCache runs the deferred empty-commit
 * action.
 */
package norterex;

class ConfirmEmptyCommitAction extends OptionHandler2 {
    final Runnable runnable;

    ConfirmEmptyCommitAction(Runnable runnable) {
        super();
        this.runnable = runnable;
    }

    @Override
    protected void resetCache() {
        this.runnable.run();
    }
}

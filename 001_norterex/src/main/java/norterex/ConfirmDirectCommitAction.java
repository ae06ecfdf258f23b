/*
 * Dialog callback from CommitSupport.confirmDirectCommit; resetCache runs the wrapped commit
 * action once invoked.
 */
package norterex;

class ConfirmDirectCommitAction extends OptionHandler2 {
    final Runnable runnable;

    ConfirmDirectCommitAction(Runnable runnable) {
        super();
        this.runnable = runnable;
    }

    @Override
    protected void resetCache() {
        this.runnable.run();
    }
}

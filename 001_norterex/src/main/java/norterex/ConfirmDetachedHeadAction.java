/*
 * Dialog callback from CommitSupport.confirmDetachedHead; resetCache runs the wrapped action that
 * was held back.
 */
package norterex;

class ConfirmDetachedHeadAction extends OptionHandler2 {
    final Runnable runnable;

    ConfirmDetachedHeadAction(Runnable runnable) {
        super();
        this.runnable = runnable;
    }

    @Override
    protected void resetCache() {
        this.runnable.run();
    }
}

/*
 * Option handler that runs the stored callback when resetCache fires, as ModifyPushedListener
 * does.
 */
package norterex;

class SquashConfirmListener extends OptionHandler2 {
    final Runnable callback;

    SquashConfirmListener(MoveSquashCommitAction action, Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected void resetCache() {
        this.callback.run();
    }
}

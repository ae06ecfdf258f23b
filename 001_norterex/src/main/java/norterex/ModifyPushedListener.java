/*
 * Option handler that runs the stored callback whenever its resetCache hook fires.
 */
package norterex;

class ModifyPushedListener extends OptionHandler2 {
    final Runnable callback;

    ModifyPushedListener(Runnable callback) {
        this.callback = callback;
    }

    @Override
    protected void resetCache() {
        this.callback.run();
    }
}

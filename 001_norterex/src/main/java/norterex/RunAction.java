/*
 * Option handler whose resetCache runs the wrapped action.
 */
package norterex;

class RunAction
extends OptionHandler2 {
    final Runnable action;

    RunAction(Runnable runnable) {
        this.action = runnable;
    }

    @Override
    protected void resetCache() {
        this.action.run();
    }
}

/*
 * Option handler that runs its Runnable; promptInitializeGit uses it for the Initialize choice.
 */
package norterex;

class RunRunnableAction extends OptionHandler2 {
    final Runnable runnable;

    RunRunnableAction(Runnable runnable) {
        this.runnable = runnable;
        super();
    }

    @Override
    protected void resetCache() {
        runnable.run();
    }
}

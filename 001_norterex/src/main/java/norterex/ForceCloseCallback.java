/*
 * Adapts a Runnable to OptionHandler2, running it whenever resetCache is called.
 */
package norterex;

class ForceCloseCallback extends OptionHandler2 {
    final Runnable task;

    ForceCloseCallback(RepositoryFrame frame, Runnable runnable) {
        task = runnable;
    }

    @Override
    protected void resetCache() {
        task.run();
    }
}

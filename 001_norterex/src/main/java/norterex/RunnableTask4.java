package norterex;

/**
 * Wraps a Runnable as a cache reset; the frame argument is not stored.
 */
class RunnableTask4 extends OptionHandler2 {
    final Runnable task;

    RunnableTask4(RepositoryFrame frame, Runnable runnable) {
        task = runnable;
    }

    @Override
    protected void resetCache() {
        task.run();
    }
}

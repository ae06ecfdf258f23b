package norterex;

/**
 * Runnable whose work goes into runTask; whatever the task throws is reported instead of ending up
 * in the executor's thread.
 */
public abstract class SafeRunnable implements Runnable {
    protected abstract void runTask() throws Exception;

    @Override
    public final void run() {
        try {
            runTask();
        } catch (Throwable e) {
            Assertions.reportException(e);
        }
    }
}

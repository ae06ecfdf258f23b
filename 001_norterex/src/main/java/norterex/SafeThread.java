package norterex;

/**
 * Thread whose work goes into runTask; whatever the task throws is reported instead of ending up
 * in the default handler.
 */
public abstract class SafeThread extends Thread {
    protected SafeThread() {
        super();
    }

    protected SafeThread(String name) {
        super(name);
    }

    protected abstract void runTask() throws Exception;

    /**
     * run is final so that subclasses cannot bypass the reporting.
     */
    @Override
    public final void run() {
        try {
            runTask();
        } catch (Throwable e) {
            Assertions.reportException(e);
        }
    }
}

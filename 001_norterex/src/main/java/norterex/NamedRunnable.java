package norterex;

/**
 * A runnable that can describe itself, e.g. for thread names and logs.
 */
public interface NamedRunnable extends Runnable {
    /**
     * Returns a short text naming the task, for thread names and logs.
     */
    String describe();
}

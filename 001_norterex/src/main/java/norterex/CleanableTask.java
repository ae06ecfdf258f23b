/*
 * Task that SerialTaskQueue disposes when it drops it from the queue or replaces it as current.
 */
package norterex;

public abstract interface CleanableTask extends CancellableTask {

    void dispose();
}

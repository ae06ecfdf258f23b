/*
 * Task that can report it is no longer runnable; StoppableTask.isActive consults this.
 */
package norterex;

public abstract interface CancellableTask extends StoppableTask {

    boolean isRunnable();
}

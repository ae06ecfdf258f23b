/*
 * Reports whether something is clean and the TaskContext that holds its status.
 */
package norterex;

public interface StatusHolder {
    boolean isClean();

    TaskContext getStatus();
}

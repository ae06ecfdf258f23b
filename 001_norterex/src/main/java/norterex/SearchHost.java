/*
 * Callbacks SearchBase uses to report a failed search and to run a wrapped selection.
 */
package norterex;

public interface SearchHost {
    void notifyNotFound();
    void runSelection(boolean toEnd, Runnable action);
}

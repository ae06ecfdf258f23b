/*
 * Tells a file-tree walk whether to go on after a file or stop.
 */
package norterex;

public enum WalkAction {
    /**
     * Continue.
     */
    CONTINUE,

    /**
     * Terminate.
     */
    TERMINATE
}

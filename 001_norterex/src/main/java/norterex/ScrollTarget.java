/*
 * Scroll placement choices: jump to the first or last change, or keep the position, optionally
 * carried from one side to the other.
 */
package norterex;

public enum ScrollTarget {
    TO_FIRST_CHANGE,
    TO_LAST_CHANGE,
    PRESERVE,
    PRESERVE_RIGHT_FROM_LEFT,
    PRESERVE_LEFT_FROM_RIGHT;
}

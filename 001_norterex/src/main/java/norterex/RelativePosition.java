/*
 * Places a position relative to a reference point: before, at or after it.
 */
package norterex;

public enum RelativePosition {
    before, at, after
}

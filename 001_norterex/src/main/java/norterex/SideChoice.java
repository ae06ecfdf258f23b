/*
 * Picks one side of a comparison, left or right, or both sides.
 */
package norterex;

public enum SideChoice {
    left,
    right,
    both
}

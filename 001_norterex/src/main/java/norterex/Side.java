/*
 * Which edge the slide anchors to: SlideFrame keeps the first control on this edge and puts the
 * second on the opposite one.
 */
package norterex;

public enum Side {
    left,
    right;
}

/*
 * Route point kinds: arrows, straight lines, curves and non-smooth jumps.
 */
package norterex;

public enum SegmentType {
	ARROW_UP,
	ARROW_DOWN,
	LINE,
	CURVE,
	JUMP
}

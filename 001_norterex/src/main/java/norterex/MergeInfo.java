/*
 * Lists four merge states: open, closed, merged and unknown__.
 */
package norterex;

public enum MergeInfo {
	open,
	closed,
	merged,
	unknown__;
}

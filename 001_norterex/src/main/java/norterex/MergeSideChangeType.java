/*
 * Names three kinds of change: modified, added and removed.
 */
package norterex;

public enum MergeSideChangeType {
	modified,
	added,
	removed
}

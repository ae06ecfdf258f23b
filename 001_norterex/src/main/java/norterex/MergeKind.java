/*
 * Results of MergeHelper.computeMergeResult: regular, fastForward or noop.
 */
package norterex;

public enum MergeKind {
	regular,
	fastForward,
	noop
}

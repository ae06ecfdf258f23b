/*
 * Two target kinds, candidate and file, with no behaviour attached.
 */
package norterex;

public enum TargetKind {
    candidate,
    file
}

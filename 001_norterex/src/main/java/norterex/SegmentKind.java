/*
 * The two segment kinds that StyledLineSource.getKind returns: text or meta.
 */
package norterex;

public enum SegmentKind {
    text, meta
}

/*
 * Marker type that joins FileEntry and NodeInfo and adds no members.
 */
package norterex;

public interface Model extends FileEntry, NodeInfo {
}

/*
 * Joins VcsNode with DetailedEntry without adding any members of its own.
 */
package norterex;

public interface ReadOnlyVcsNode extends VcsNode, DetailedEntry {
}

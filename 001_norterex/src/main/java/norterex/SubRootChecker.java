package norterex;

/**
 * Tells whether a tree node counts as a sub-root for DirTreeUpdateFilter.acceptsNode.
 */
public interface SubRootChecker {
  boolean isSubRoot(final DirEntry dirEntry);
}

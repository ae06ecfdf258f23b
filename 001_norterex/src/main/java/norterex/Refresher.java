/*
 * Refreshes a directory tree at a nesting level, notifying a listener; may throw
 * ChainedFailureBase.
 */
package norterex;

public interface Refresher {
  void refresh(TreeChangeListener treeChangeListener, DirTree dirTree, NestingLevel nestingLevel) throws ChainedFailureBase;
}

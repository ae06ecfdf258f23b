/*
 * Callback for tree events and ref nodes. DEFAULT ignores everything, and combine chains two
 * listeners through CompositeTreeListener.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface DirTreeListener {
  /**
   * Shared instance whose callbacks do nothing, for callers that have no listener to pass.
   */
  DirTreeListener DEFAULT = new NullTreeListener();

  void onEvent(final DirTreeFileEntry event);

  void onRefNode(final FsPath ref, @Nullable final DirEntry dirEntry);

  static DirTreeListener combine(final DirTreeListener primaryListener, final DirTreeListener secondaryListener) {
    return new CompositeTreeListener(primaryListener, secondaryListener);
  }
}

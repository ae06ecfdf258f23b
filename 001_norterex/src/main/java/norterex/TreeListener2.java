package norterex;

import org.jetbrains.annotations.Nullable;

public interface TreeListener2 {
  /**
   * This listener ignores every event, for callers that need no notifications.
   */
  TreeListener2 DEFAULT = new NullTreeListener();

  void onEvent(final DirTreeFileEntry event);

  void onRefNode(final FsPath ref, @Nullable final DirEntry dirEntry);

  /**
   * Events reach the primary listener first, then the secondary one.
   */
  static TreeListener2 combine(final TreeListener2 primaryListener, final TreeListener2 secondaryListener) {
    return new CompositeTreeListener(primaryListener, secondaryListener);
  }
}

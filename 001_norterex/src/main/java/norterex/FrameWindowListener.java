package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Rebuilds the window menus whenever the frame gets active, so that they check the active frame.
 */
final class FrameWindowListener
  implements WindowListener
{
  private final FrameWindow frame;

  FrameWindowListener(@NotNull FrameWindow frame)
  {
    this.frame = frame;
  }

  @Override
  public void onActivated()
  {
    // Runs on every activation of the frame, so the rebuild must stay cheap.
    this.frame.getFrameManager().rebuildMenus();
  }
}

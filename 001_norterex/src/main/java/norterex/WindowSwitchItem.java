/*
 * Menu action for one frame window. It shows the frame's title, indented by two spaces when asked,
 * and is selected when the frame is active. Executing it restores the frame, or, if the frame has
 * been disposed, logs an error and removes the frame from its frame manager.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class WindowSwitchItem extends Action
{
  private final FrameWindow frame;

  WindowSwitchItem(@NotNull FrameWindow frame, boolean active, boolean indented)
  {
    this.frame = frame;

    String title = frame.getDisplayText();
    setState(ActionState.off);
    setText(indented ? "  " + title : title);
    // The tooltip uses the unindented title.
    setToolTipText("Switch to the window with the title '" + title + "'.");
    setEnabled(true);
    setSelectable(true);
    setSelected(active);
  }

  @Override
  protected void execute()
  {
    if (frame.isDisposed())
    {
      // Log this unusual state to find out a cause, if any
      WindowMenu.LOG.error("Frame is not visible any more: " + frame);

      // Fix the frame list
      frame.getFrameManager().removeFrame((DialogFrame) frame);
    }
    else
    {
      frame.restore();
    }
  }
}

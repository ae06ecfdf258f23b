/*
 * Action that asks its FrameManager to quit, which exits at once or first confirms when a frame
 * reports a running command or unsaved changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class QuitAction
  extends Action
{
  public static final ControlLayout FLAGS = ControlLayout.create(65536, 88);
  private final FrameManager frameManager;
  
  public static Action create(FrameManager frameManager, String name, String text)
  {
    Action action = new QuitAction(frameManager);
    action.setText(name);
    action.setText(text);
    return action;
  }
  
  public QuitAction(@NotNull FrameManager frameManager)
  {
    this.frameManager = frameManager;
  }
  
  @Override
  protected void execute()
  {
    // The result of quit, which tells whether exit went ahead, is not used.
    this.frameManager.quit();
  }
}

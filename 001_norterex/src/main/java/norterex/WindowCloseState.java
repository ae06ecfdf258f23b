/*
 * Close states that a frame reports to FrameManager, ordered by priority. OK (0) means nothing
 * blocks exit. Among frames with higher states, the one with the highest priority picks the frame
 * and the wording of the exit confirmation.
 */
package norterex;

public final class WindowCloseState
  extends FieldConstants
{
  public static final WindowCloseState OK = new WindowCloseState("ok", 0);
  public static final WindowCloseState RUNNING_COMMAND = new WindowCloseState("runningCommand", 1);
  public static final WindowCloseState UNSAVED_CHANGES = new WindowCloseState("unsavedChanges", 2);
  private final int priority;
  
  private WindowCloseState(String displayText, int priority)
  {
    super(displayText);
    this.priority = priority;
  }
  
  public int getPriority()
  {
    return this.priority;
  }
}

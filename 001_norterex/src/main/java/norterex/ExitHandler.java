/*
 * Defines how the application exits. Subclasses build and refresh the menu bar and react when the
 * last frame is removed. confirmExit activates the frame that blocks exit and shows a warning
 * dialog worded by the close state. It then dispatches display events until the dialog is
 * answered. It returns whether the user chose to exit, and in that case the given action has
 * already run.
 */
package norterex;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

public abstract class ExitHandler
{
  private final String name;
  
  public abstract void onExit();
  
  public abstract void buildMenu(@NotNull Menu menuBar, FrameManager frameManager);
  
  public abstract void refreshMenu(FrameManager frameManager);
  
  protected ExitHandler(String name)
  {
    this.name = name;
  }
  
  /**
   * Returns true only when the listener's resetCache ran, which also runs the action; dismissing
   * the dialog gives false.
   */
  public boolean confirmExit(@NotNull WindowCloseState state, @NotNull DialogFrame frame, @NotNull Runnable action)
  {
    frame.activate();
    
    // The platform verb is used in the title, question, warning and button label, for example
    // "Force Quit" on macOS and "Force Exit" elsewhere.
    String printName = Platform2.isMacOs() ? "Quit" : "Exit";
    String warning;
    String buttonLabel;
    // Any state other than RUNNING_COMMAND, including UNSAVED_CHANGES, gets the unsaved-changes
    // wording.
    if (state == WindowCloseState.RUNNING_COMMAND)
    {
      warning = "Processes are still running. " + printName + "ing now will forcible stop them which might cause data-loss!";
      
      buttonLabel = "Force " + printName;
    }
    else
    {
      warning = "There are unsaved changes which would be lost when " + printName.toLowerCase() + "ing now!";
      
      buttonLabel = "Discard Changes & " + printName;
    }
    // One-element arrays let the listener change these values while this method keeps reading
    // them.
    boolean[] discardFlag = { false };
    boolean[] stillModalFlag = { true };
    ShellScope scope = DisplayManager.getPlatformHelper().getRootScope();
    OptionDialog dialog = new ExitConfirmDialog(
      this, "qFrameManagerExit", 
      printName, "Do you really want to " + printName.toLowerCase() + " " + this.name + '?', 
      warning, buttonLabel, true, scope);
    
    dialog.show(new ExitConfirmListener(this, discardFlag, action, stillModalFlag));
    
    // dispatch events until the dialog has been answered
    Display display = Display.getCurrent();
    // The loop also stops if the display is disposed, so a display shut down while the dialog is
    // open cannot block here forever.
    while (stillModalFlag[0] && (!display.isDisposed())) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    return discardFlag[0];
  }
}

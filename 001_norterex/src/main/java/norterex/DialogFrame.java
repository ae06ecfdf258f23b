/*
 * Defines the base for managed dialog-style frames. Opening a frame adds it to its FrameManager
 * and closing removes it. Building the shell creates the contents, then calls the preOpen hook,
 * then lays out the contents with an optional button bar. When the last frame gets a close request
 * and there is no menu bar, it goes through the manager's quit path instead of only disposing the
 * frame.
 */
package norterex;

import java.util.Collection;
import java.util.function.Function;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class DialogFrame
  extends FrameWindow
{
  @NotNull
  protected abstract Control createContents(@NotNull Composite parent);
  
  @Nullable
  protected abstract Control createButtonBar(@NotNull Shell shell);
  
  /**
   * A non-null title also becomes the placement id, so FrameWindow restores the stored bounds for
   * frames with a title.
   */
  protected DialogFrame(@NotNull FrameManager frameManager, @Nullable String title)
  {
    super(frameManager, title);
    if (title != null) {
      setPlacementId(title);
    }
  }
  
  @Override
  protected void setUpShell(@NotNull Shell shell)
  {
    // Contents are created before preOpen and the button bar after it, so preOpen can see the
    // contents but not the buttons.
    Control contents = createContents(shell);
    preOpen(shell);
    layoutShell(shell, contents, createButtonBar(shell));
  }
  
  @Override
  protected final void onCloseRequest()
  {
    // The quit path can ask for exit confirmation. Any other close request disposes only this
    // frame.
    closeOrHide(isOnlyFrame() && getFrameManager().isNoMenuBar());
  }
  
  @Override
  protected void onOpen()
  {
    super.onOpen();
    getFrameManager().addFrame(this);
  }
  
  @Override
  protected void onClosed()
  {
    super.onClosed();
    getFrameManager().removeFrame(this);
  }
  
  /**
   * When the flag is true this calls FrameManager.quit, which exits or asks for confirmation;
   * otherwise the frame is disposed.
   */
  protected void closeOrHide(boolean hide)
  {
    if (hide)
    {
      getFrameManager().quit();
      return;
    }
    dispose();
  }
  
  protected final boolean isOnlyFrame()
  {
    Collection frames = getFrameManager().getFrames();
    // True only if the manager holds exactly one frame and that frame is this one; an empty
    // manager gives false.
    return (frames.size() == 1) && (frames.iterator().next() == this);
  }
  
  /**
   * FrameManager asks every frame for this state to decide whether exiting needs confirmation. OK
   * means nothing blocks exit.
   */
  @NotNull
  protected WindowCloseState getCloseState()
  {
    return WindowCloseState.OK;
  }
  
  protected void preOpen(Shell shell) {}
  
  protected void layoutButtons(Control control, @Nullable Function function, Control controlButtons, Composite area)
  {
    GridBuilder builder = GridBuilder.create(area);
    builder.setUp();
    if (Platform2.isMacOs()) {
      builder.adjustForMac();
    }
    // The main control takes the first row. The optional function's control goes in the same row,
    // aligned to the end. The button control goes on the next row.
    builder.add(
      control, builder.grabRow(), builder.addFillColumn());
    if (function != null) {
      builder.add(
        (Control)function.apply(area), builder.sameRow(), 0, 
        Alignment.END, Alignment.END);
    }
    builder.add(controlButtons, builder.nextRow(), 0);
  }
}

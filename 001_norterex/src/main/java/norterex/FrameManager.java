/*
 * Tracks the application's open frames and coordinates exit. Frames register on open and
 * unregister on close, and each change is passed to the frame listeners; removing the last frame
 * calls the exit handler's onExit. Exit asks every frame for its close state and picks the most
 * urgent one: if none blocks, the display is disposed directly, otherwise ExitHandler asks for
 * confirmation first. Window menus register here and are rebuilt when a frame title changes.
 * Mutating calls check that they run on the SWT thread.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FrameManager
{
  private static final Logger2 LOG = Log.getLogger("q.frameManager");
  /**
   * Holds DialogFrame instances in the order they opened; addFrame keeps out duplicates.
   */
  private final Collection frames;
  private final List frameListeners;
  private final List windowMenus;
  private final ExitHandler exitHandler;
  private final Display display;
  private final WindowPlacementProvider placementProvider;
  /**
   * Starts as true when the display has no menu bar. onCloseRequest in DialogFrame reads it to
   * decide whether closing the last frame quits.
   */
  private boolean noMenuBar;
  
  public FrameManager(@NotNull ExitHandler exitHandler, @NotNull WindowPlacementProvider placementProvider, @NotNull Display display)
  {
    this.frames = new ArrayList();
    this.frameListeners = new ArrayList();
    this.windowMenus = new ArrayList();
    DisplayManager.checkSwtThread();
    this.placementProvider = placementProvider;
    this.exitHandler = exitHandler;
    this.display = display;
    
    // The exit handler builds the menu only when the display has a menu bar.
    Menu menuBar = display.getMenuBar();
    if (menuBar != null) {
      exitHandler.buildMenu(menuBar, this);
    }
    this.noMenuBar = (menuBar == null);
    
    // Both handlers go to DisplayManager so that display-level disposal and exit reach this
    // manager. The default exit action calls System.exit(0).
    DisplayManager.setDisposeHandler(() -> disposeAllWindows());
    
    DisplayManager.setExitHandler(exitAction());
    
    // The listener lets the display event proceed only when no frame reports a non-OK close state,
    // and it creates the helper shell in both cases.
    display.addListener(
      21, 
      event -> {
      LOG.info("got display's close event");
      // the display may only close when no frame has a running command or unsaved changes
      event.doit = (findExitPriorityFrame() == null);
      DisplayManager.createHelperShell();
    });
  }
  
  public WindowPlacementProvider getSession()
  {
    return this.placementProvider;
  }
  
  public boolean isNoMenuBar()
  {
    return this.noMenuBar;
  }
  
  public void setNoMenuBar(boolean noMenuBar)
  {
    this.noMenuBar = noMenuBar;
  }
  
  /**
   * Read-only live view: later adds and removes show through it, so callers that dispose frames
   * must copy it first.
   */
  public Collection getFrames()
  {
    return Collections.unmodifiableCollection(this.frames);
  }
  
  public boolean quit()
  {
    return exitThen(exitAction());
  }
  
  /**
   * Returns true at once when nothing blocks exit. Otherwise returns confirmExit's answer, and
   * onExit runs only if the user confirms.
   */
  public boolean exitThen(@NotNull Runnable onExit)
  {
    DisplayManager.checkSwtThread();
    
    Pair pair = findExitPriorityFrame();
    if (pair == null)
    {
      runNow(onExit);
      return true;
    }
    return this.exitHandler.confirmExit(
      (WindowCloseState)pair.first, 
      (DialogFrame)pair.second, 
      () -> runNow(onExit));
  }
  
  void rebuildMenus()
  {
    LOG.debug("rebuilding window menus");
    for (WindowMenu windowMenu : (List<WindowMenu>)this.windowMenus) {
      windowMenu.rebuild();
    }
  }
  
  void addFrame(@NotNull DialogFrame frame)
  {
    DisplayManager.checkSwtThread();
    // Adding the same frame twice fails the assertion.
    Assertions.assertTrue(!this.frames.contains(frame));
    this.frames.add(frame);
    fireFrameOpened(frame);
  }
  
  void removeFrame(@NotNull DialogFrame frame)
  {
    DisplayManager.checkSwtThread();
    // Removing a frame that was never added is treated as a bug and throws.
    if (!this.frames.contains(frame)) {
      throw new BugException("unknown frame " + frame);
    }
    this.frames.remove(frame);
    fireFrameClosed(frame);
    // onExit is called only when the collection becomes empty.
    if (this.frames.size() > 0) {
      return;
    }
    this.exitHandler.onExit();
  }
  
  public Display getDisplay()
  {
    return this.display;
  }
  
  public void addFrameListener(FrameListener listener)
  {
    this.frameListeners.add(listener);
  }
  
  public void addWindowMenu(@NotNull WindowMenu menu)
  {
    this.windowMenus.add(menu);
  }
  
  public void removeWindowMenu(WindowMenu menu)
  {
    this.windowMenus.remove(menu);
  }
  
  public void fireFrameOpened(FrameWindow frame)
  {
    // Listeners are iterated over a copy, so a listener can add or remove listeners while being
    // notified.
    for (FrameListener listener : new ArrayList<FrameListener>(this.frameListeners)) {
      listener.onFrameOpened(frame);
    }
  }
  
  public void fireFrameClosed(FrameWindow frame)
  {
    for (FrameListener listener : new ArrayList<FrameListener>(this.frameListeners)) {
      listener.onFrameClosed(frame);
    }
  }
  
  /**
   * Returns the first frame with the highest close-state priority, or null when all frames are OK
   * or there are none. For example, with frames A (RUNNING_COMMAND, 1), B (UNSAVED_CHANGES, 2) and
   * C (UNSAVED_CHANGES, 2), the result is B with UNSAVED_CHANGES, because only a strictly greater
   * priority replaces the current pick.
   */
  @Nullable
  private Pair findExitPriorityFrame()
  {
    WindowCloseState state = WindowCloseState.OK;
    DialogFrame frame = null;
    for (DialogFrame result : (Collection<DialogFrame>)this.frames)
    {
      WindowCloseState closeState = result.getCloseState();
      if (closeState.getPriority() > state.getPriority())
      {
        state = closeState;
        frame = result;
      }
    }
    if (state == WindowCloseState.OK) {
      return null;
    }
    return new Pair(state, frame);
  }
  
  private void disposeAllWindows()
  {
    LOG.info("disposing all windows - exiting without saving modified files!");
    this.exitHandler.refreshMenu(this);
    // Iterates a copy so the frame collection may change while frames are disposed.
    for (DialogFrame result : new ArrayList<DialogFrame>(getFrames())) {
      result.dispose();
    }
  }
  
  private void runNow(Runnable onExit)
  {
    // Installs onExit as DisplayManager's exit handler before disposing the display.
    DisplayManager.setExitHandler(onExit);
    DisplayManager.disposeDisplay();
  }
  
  private static Runnable exitAction()
  {
    return () -> System.exit(0);
  }
}

/*
 * Base for top-level windows owned by a FrameManager. Opening enforces the default size as a
 * minimum and, when a placement id is set, restores bounds stored in the manager's placement
 * provider under that id, with a size derived from the screen's work area as the fallback. Title
 * changes trigger a rebuild of every window menu. A window is laid out either filled by a single
 * control or split with a toolbar above the content.
 */
package norterex;

import java.util.Objects;
import java.util.function.Consumer;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class FrameWindow
  extends BaseWindow
{
  private final FrameManager frameManager;
  @Nullable
  private String placementId;
  
  protected FrameWindow(@NotNull FrameManager manager, @Nullable String id)
  {
    super(manager.getDisplay(), id);
    this.frameManager = manager;
    // The FrameWindowListener is attached in the constructor, so it sees every later lifecycle
    // event.
    addWindowListener(new FrameWindowListener(this));
  }

  @Override
  protected void onOpen()
  {
    limitMinimumSize(getDefaultSize());
    pulseLifecycle();
  }
  
  @Override
  public void setTitle(String title)
  {
    // An unchanged title returns early, which avoids rebuilding every window menu for nothing.
    if (Objects.equals(getDisplayText(), title)) {
      return;
    }
    super.setTitle(title);
    this.frameManager.rebuildMenus();
  }
  
  protected final void setPlacementId(@NotNull String id)
  {
    this.placementId = id;
  }

  protected void pulseLifecycle()
  {
    // Without a placement id, no bounds controller is attached and nothing is restored.
    if (this.placementId == null) {
      return;
    }
    WindowBoundsController controller = new WindowBoundsController(this);
    addWindowListener(controller);
    
    // apply the placement stored under this window's id
    controller.applyPlacement(this.frameManager.getSession().get(this.placementId), WindowBoundsController.computeInitialBounds(getCenteredBounds(), this));
  }
  
  /**
   * Returns a size, not a position. It combines the default size and three quarters of the
   * work-area width by five sixths of its height using WidgetUtils.maxPoint. For example, a 1920
   * by 1080 work area gives 1440 by 900. Without a primary monitor, the display's client area is
   * used instead.
   */
  public Point getCenteredBounds()
  {
    Point size = getDefaultSize();
    Display display = getShell().getDisplay();
    Monitor monitor = display.getPrimaryMonitor();
    Rectangle rect = monitor != null ? 
      WidgetUtils.getMonitorWorkArea(monitor) : 
      display.getClientArea();
    size = WidgetUtils.maxPoint(size, new Point(rect.width * 3 / 4, rect.height * 5 / 6));
    return size;
  }
  
  @NotNull
  public FrameManager getFrameManager()
  {
    return this.frameManager;
  }
  
  public void registerWindows(@NotNull HandlerRegistry registry)
  {
    // The "windows" handler creates a WindowMenu with this frame as owner, so its own entry can be
    // marked.
    registry.register("windows", (Consumer<LazyMenu>) menu -> createWindowMenu(menu));
  }
  
  protected WindowMenu createWindowMenu(LazyMenu menu)
  {
    return new WindowMenu(menu, this);
  }
  
  protected void layoutShell(@NotNull Shell shell, @NotNull Control control, @Nullable Control toolbar)
  {
    // With no toolbar the control fills the shell. Otherwise SplitLayout stacks the toolbar above
    // the control.
    if (toolbar == null)
    {
      LayoutBuilder.create(shell).fillWith(control);
      return;
    }
    shell.setLayout(new SplitLayout(this, toolbar, control));
  }
  
  private void rebuildMenus()
  {
    this.frameManager.rebuildMenus();
  }
}

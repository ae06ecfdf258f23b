/*
 * Keeps a menu's dynamic part listing the manager's open frames. The menu's items at construction
 * are kept as a fixed prefix, and rebuild replaces everything after it with one switch item per
 * frame whose shell is not disposed. A disabled placeholder appears when no such item exists. Each
 * menu registers with the FrameManager on creation and unregisters on the listened menu event.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WindowMenu
{
  static final Logger2 LOG = Log.getLogger("q.frame.windowMenu");
  private final Menu menu;
  /**
   * Number of items the menu had when this object was built. Items at these indexes are never
   * removed.
   */
  private final int baseItemCount;
  private final FrameWindow owner;
  private final FrameManager frameManager;
  
  public WindowMenu(@NotNull LazyMenu menuFactory, @NotNull FrameWindow owner)
  {
    this(menuFactory, owner, owner.getFrameManager());
  }
  
  public WindowMenu(@NotNull LazyMenu menuFactory, @NotNull FrameManager frameManager)
  {
    this(menuFactory, null, frameManager);
  }
  
  private WindowMenu(@NotNull LazyMenu menuFactory, @Nullable FrameWindow frameWindow, @NotNull FrameManager frameManager)
  {
    this.owner = frameWindow;
    this.frameManager = frameManager;
    this.menu = menuFactory.getMenu();
    this.baseItemCount = this.menu.getItemCount();
    ensureNoWindowsItem();
    frameManager.addWindowMenu(this);
    
    // The manager forgets this menu when that event fires, so later rebuilds skip it.
    this.menu.addListener(
      12, 
      event -> frameManager.removeWindowMenu(this));
  }
  
  public final void rebuild()
  {
    DisplayManager.checkSwtThread();
    LOG.debug("rebuilding window menu for " + this.owner);
    
    List<DialogFrame> frames = new ArrayList<DialogFrame>(this.frameManager.getFrames());
    
    // Disposing the item at baseItemCount shifts the next one into that index, so the loop removes
    // every dynamic item. For example, 3 base items plus 2 frame items go back to 3.
    while (this.menu.getItemCount() > this.baseItemCount) {
      this.menu.getItem(this.baseItemCount).dispose();
    }
    for (DialogFrame dialogFrame : frames) {
      if (!dialogFrame.getShell().isDisposed())
      {
        addFrameItem(dialogFrame);
      }
    }
    ensureNoWindowsItem();
  }
  
  protected void addFrameItem(DialogFrame window)
  {
    addOwnerItem(window, false);
  }
  
  protected final void addOwnerItem(FrameWindow window, boolean shortcut)
  {
    // The item is marked as current only when the window is this menu's owner; a menu built
    // without an owner marks none.
    ButtonFactory.createMenuItem(new WindowSwitchItem(window, window == this.owner, shortcut), this.menu);
  }
  
  private void ensureNoWindowsItem()
  {
    // The placeholder is added only when no item follows the fixed prefix, and it is disabled so
    // it cannot be chosen.
    if (this.menu.getItemCount() > this.baseItemCount) {
      return;
    }
    MenuItem item = new MenuItem(this.menu, 0);
    item.setText(Localization.translateRequired(
      "< No Windows >", ComponentKind.menu, this.menu.getParent()));
    
    item.setEnabled(false);
  }
}

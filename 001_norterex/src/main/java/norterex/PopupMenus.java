package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers for creating and showing popup menus.
 *
 * 创建和显示弹出菜单的帮助器。
 */
public final class PopupMenus {

  /** Logger. */
  private static final Logger2 LOG = Log.getLogger("q.menu");

  /**
   * @param owner component
   * @param filler menu filler
   */
  public static void showMenu(@NotNull Control owner, @NotNull MenuFiller filler) {
    showMenuFactory(owner, new DefaultMenuProvider(filler));
  }

  /**
   * Creates and displays popup menu below the given component.
   *
   * 创建并显示弹出式菜单。
   *
   * @param owner component
   * @param factory popup factory
   */
  public static void showMenuFactory(@NotNull Control owner, @NotNull PopupMenuFiller factory) {
    Menu menu = buildMenu(factory, owner.getShell(), null);

    // Display menu
    Rectangle bounds = owner.getBounds();
    // Maps the owner's bottom-left corner from parent coordinates to display coordinates, so the
    // menu opens just below the owner.
    Point position = owner.getDisplay().map(owner.getParent(), null, bounds.x, bounds.y + bounds.height);
    openMenu(menu, position, null);
  }

  /** @see #showMenuAtXYWithFlag */
  public static void showMenuAtXY(@NotNull MenuFiller filler, int x, int y, Control parent) {
    showMenuAtXYWithFlag(filler, x, y, false, parent);
  }

  /**
   * Opens {@code filler} as popup menu at given coords.
   *
   * 将{@code filler}作为弹出式菜单显示在指定的坐标上。
   *
   * @param addDefault flag passed to the menu provider
   */
  public static void showMenuAtXYWithFlag(@NotNull MenuFiller filler, int x, int y, boolean addDefault, Control parent) {
    showMenuAtPoint(new DefaultMenuProvider(addDefault, filler), new Point(x, y), parent);
  }

  /** Shows popup menu at cursor position. */
  public static void showMenuAtCursor(@NotNull MenuFiller filler, @NotNull Control parent) {
    showMenuAtPoint(new DefaultMenuProvider(filler), parent.getDisplay().getCursorLocation(), parent);
  }

  /**
   * Invokes {@code factory} which populates and opens popup menu.
   *
   * 调用生成并打开弹出菜单的工厂方法。
   *
   * @param factory popup factory
   * @param location display coordinates of menu
   * @param context menu parent control
   */
  // 建造并打开菜单的入口方法
  public static void showMenuAtPoint(@NotNull PopupMenuFiller factory, @NotNull Point location, Control context) {
    showPopup(factory, location, null, context.getShell(), null);
  }

  /**
   * Shows popup menu managed by {@code factory} at the given position in the parent control.
   *
   * 将由 {@code factory} 管理的弹出式菜单显示在给定的控件位置中。
   *
   * @param factory menu filler
   * @param location coordinates of menu relative to {@code parent}
   * @param parent menu parent.
   */
  // 填充菜单到控件指定的位置
  public static void showMenuInControl(@NotNull PopupMenuFiller factory, @NotNull Point location, @NotNull Control parent) {
    showMenuAtDisplayPoint(factory, location, parent, null);
  }

  /**
   * Builds menu using {@code factory}
   * and opens it as a popup menu at {@code location} relative to {@code parent}.
   *
   * @param factory menu factory.
   * @param location coordinates of menu relative to {@code parent}
   * @param parent menu parent.
   * @param closing listener called when menu is hidden
   */
  public static void showMenuAtDisplayPoint(@NotNull PopupMenuFiller factory, @NotNull Point location,
                                            @NotNull Control parent, @Nullable Runnable closing) {
    Shell shell = parent.getShell();
    // The location is converted to display coordinates for placement, while the original relative
    // point is passed on to the filler.
    showPopup(factory, parent.toDisplay(location), location, shell, closing);
  }

  /** Builds menu to be displayed. */
  @NotNull
  private static Menu buildMenu(@NotNull PopupMenuFiller factory, Shell shell, @Nullable Point location) {
    Menu menu = new Menu(shell, SWT.POP_UP);
    // The menu is filled before the dispose listener is added; onClose runs whenever the menu is
    // disposed.
    factory.fillMenu(menu, location);
    menu.addListener(SWT.Dispose, event -> factory.onClose());
    return menu;
  }

  /** Builds and shows popup at {@code location} display coords. */
  private static void showPopup(@NotNull PopupMenuFiller factory, @NotNull Point location,
                                @Nullable Point source, @NotNull Shell shell, @Nullable Runnable closing) {
    // Pre-initialize popup
    Menu menu = buildMenu(factory, shell, source);

    // Display popup
    LOG.debug("Showing popup for shell " + DebugFlags.describe(shell));
    openMenu(menu, location, closing);
  }

  /**
   * Opens the given menu at {@code location} display coords
   * and runs {@code closing} on {@link SWT#Hide}.
   */
  private static void openMenu(@NotNull Menu menu, @NotNull Point location, @Nullable Runnable closing) {
    // The location must be in display coordinates.
    menu.setLocation(location);

    // Dispose menu later, after the pending events have been processed
    menu.addListener(SWT.Hide, event -> {
      if (closing != null)
        closing.run();
      // Disposal is deferred because a menu item's selection event may still arrive after Hide;
      // disposing right away would lose it.
      event.display.asyncExec(() -> menu.dispose());
    });

    // show
    menu.setVisible(true);
  }
}

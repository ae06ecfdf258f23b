package norterex;

import static norterex.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Menu builder.
 *
 * 菜单构建程序。
 *
 * <p>
 * Creates SWT menu items for {@link Action}s.
 */
public final class MenuBuilder {

  /** Selects which {@link ButtonFactory} method creates the menu items. */
  private final boolean topLevel;

  /** Menu item owning this (sub)menu, or {@code null} for a root menu. */
  private final MenuItem parentItem;

  /** The SWT menu being filled. */
  private final Menu menu;

  /** Nested builders processed by {@link #finishMenu()}. */
  private final List items;

  /** 是否隐藏灰色项。{@code true}-隐藏。{@code false}-显示。 */
  private boolean hideDisabled;

  /** Mnemonic updater. */
  private MnemonicAssigner updater = MnemonicAssigner.create();

  /**
   * 菜单是否需要使用分割条。
   *
   * {@code true} 需要，先分割再创建。
   * {@code false} 不需要，直接创建，无需分割。
   */
  private boolean separatorPending;

  /** Checks whether the root of the given menu is not a menu bar (see {@link SWT#BAR}). */
  public static boolean isPopupRoot(@NotNull Menu menu) {
    // A popup is any menu whose top-most ancestor lacks the BAR style.
    return (getRootMenu(menu).getStyle() & SWT.BAR) == 0;
  }

  /**
   * Creates a builder for a new popup menu of the given shell.
   *
   * @param topLevel top level
   * @param shell parent shell. 新菜单的父Shell容器
   */
  public MenuBuilder(boolean topLevel, @NotNull Shell shell) {
    this(topLevel, new Menu(shell, SWT.POP_UP));
  }

  /**
   * Creates a builder for an existing menu.
   *
   * Use {@link #getMenu()} to get {@code Menu} when finished.
   *
   * @param topLevel top-level
   * @param menu existing menu. 已建菜单
   */
  public MenuBuilder(boolean topLevel, @NotNull Menu menu) {
    // Menus rooted in a popup hide disabled items by default; menu bar menus show them.
    this(topLevel, menu, isPopupRoot(menu));
  }

  /**
   * Creates a builder for an existing menu.
   *
   * Use {@link #getMenu()} to get {@code Menu} when finished.
   *
   * @param topLevel top-level
   * @param menu existing menu. 已建菜单
   * @param hideDisabled hide disabled menu items
   */
  public MenuBuilder(boolean topLevel, @NotNull Menu menu, boolean hideDisabled) {
    this(topLevel, menu, null, hideDisabled);
  }

  /**
   * Creates new menu builder.
   *
   * @param topLevel top-level
   * @param menu menu. 菜单
   * @param parentItem 对应当前菜单项的菜单项
   * @param hideDisabled hide disabled menu items
   */
  private MenuBuilder(boolean topLevel, @NotNull Menu menu, @Nullable MenuItem parentItem, boolean hideDisabled) {
    this.parentItem = parentItem;
    this.topLevel = topLevel;
    this.menu = menu;
    this.hideDisabled = hideDisabled;
    items = new ArrayList();
  }

  /**
   * 菜单是否没有任何项
   *
   * @return 没有项，返回{@code true}。反之，返回{@code false}
   */
  public boolean isEmpty() {
    return menu.getItemCount() == 0;
  }

  /**
   * 标记在下一个菜单项之前需要分割线。
   */
  public void markSeparatorNeeded() {
    // 如果菜单原有项数>0，才需要分割。反之，不需要。
    separatorPending = (menu.getItemCount() > 0);
  }

  /**
   * Same as {@link #markSeparatorNeeded()}.
   */
  public void addSeparator() {
    markSeparatorNeeded();
  }

  /**
   * 以默认形式向当前菜单添加项。
   *
   * @param action action
   */
  public void addDefault(@NotNull Action action) {
    appendItem(action, true);
  }

  /** Default-adds {@link Action} if it is not {@code null}. */
  public void addDefaultIfPresent(@Nullable Action action) {
    if (action == null)
      return;
    addDefault(action);
  }

  /**
   * 向当前菜单添加菜单项
   *
   * @param action action
   */
  public void add(@NotNull Action action) {
    appendItem(action, false);
  }

  /**
   * Adds the actions as one group, set apart by separators from the items before and after it.
   */
  public void addGroup(@NotNull List actions) {
    markSeparatorNeeded();
    for (Object action : actions) {
      add((Action) action);
    }
    markSeparatorNeeded();
  }

  /** Adds {@link Action} if it is not {@code null}. */
  public void addIfPresent(@Nullable Action action) {
    if (action == null)
      return;
    add(action);
  }

  /**
   * Adds menu item given. 向当前菜单添加菜单项
   *
   * @param action item
   * @param addDefault {@code true} if menu item should be set as default in menu, unless it already has one
   */
  public void addItem(@Nullable Action action, boolean addDefault) {
    if (action == null)
      return;
    // Asking for a default is dropped quietly when the menu already has one, so the assertion in
    // appendItem is not hit.
    addDefault = addDefault && menu.getDefaultItem() == null;
    appendItem(action, addDefault);
  }

  /**
   * Adds a nested submenu given name.
   *
   * 为指定的名称添加一个嵌套的子菜单。
   *
   * @param label label to translate
   * @return 实例化的子菜单
   */
  public MenuBuilder addTranslatedSubmenu(String label) {
    return addSubmenu(Localization.translateRequired(label, ComponentKind.menuItem, menu.getShell()));
  }

  /**
   * Adds a nested submenu given name.
   *
   * 为指定的名称添加一个嵌套的子菜单。
   *
   * @param label label. 菜单名称。
   * @return the submenu that was created; call {@link #endSubmenu} for the returned object when
   *         the submenu is finished
   */
  public MenuBuilder addSubmenu(String label) {
    // A pending separator goes in before the cascade item so it sits above the submenu.
    flushSeparator();
    MenuItem item = new MenuItem(menu, SWT.CASCADE);
    MenuBuilder submenu = new MenuBuilder(topLevel, new Menu(item), item, hideDisabled);
    items.add(submenu);
    item.setMenu(submenu.menu);
    item.setText(label);
    return submenu;
  }

  /** Marks the given submenu finished. */
  public void endSubmenu(MenuBuilder submenu) {
    // The submenu must belong to this menu and be its last item, so endSubmenu must come before
    // any further add.
    assertTrue(this.menu == submenu.menu.getParentMenu());
    assertTrue(menu.getItem(menu.getItemCount() - 1) == submenu.menu.getParentItem());
    // getMenuOrNull disposes an empty submenu together with its cascade item.
    if (submenu.getMenuOrNull() == null) {
      items.remove(submenu);
      // The empty submenu was removed; remove a separator that is now the last item
      MenuItem followingItem = menu.getItemCount() > 0 ? menu.getItem(menu.getItemCount() - 1) : null;
      if (followingItem != null && followingItem.getStyle() == SWT.SEPARATOR) {
        followingItem.dispose();
        // The separator is requested again so it reappears if a later item is added.
        markSeparatorNeeded();
      }
    }
  }

  /**
   * Adds a disabled menu item showing the given {@code key} with a colon.
   *
   * @param key human-readable item name
   */
  public void addDisabledKey(String key) {
    addDisabledItem(LabelFactory.withColon(key));
  }

  /**
   * 添加禁用的菜单项
   *
   * @param name 菜单名称
   */
  public void addDisabledItem(String name) {
    assertTrue(StringUtils.trimToNull(name) != null);

    // Calculate item name
    String itemName = Localization.translateRequired(name, ComponentKind.menuItem, menu.getShell());
    int tab = itemName.indexOf('\t');
    String text;
    // On macOS only the part before the tab is escaped, keeping the accelerator text unchanged.
    if (Platform2.isMacOs() && tab >= 0) {
      text = MnemonicText.escape(itemName.substring(0, tab)) + itemName.substring(tab);
    } else {
      text = MnemonicText.escape(itemName);
    }

    // Create menu item
    flushSeparator();
    MenuItem item = new MenuItem(menu, SWT.PUSH);
    item.setText(text);
    // Disabled items are added even when hideDisabled is set, because they bypass appendItem.
    item.setEnabled(false);
  }

  /**
   * 设置是否隐藏禁用的菜单项
   *
   * @param hideDisabled mode
   */
  public void setHideDisabled(boolean hideDisabled) {
    this.hideDisabled = hideDisabled;
  }

  /**
   * Updates mnemonics and returns the menu.
   *
   * @return 构建好的菜单
   */
  @NotNull
  public Menu getMenu() {
    // Only a root builder may finish the menu; submenus are finished through their parent.
    assertTrue(parentItem == null);
    finishMenu();
    return menu;
  }

  /**
   * Returns the menu, or disposes it (and its parent item) and returns {@code null} if it is empty.
   *
   * @return the menu, or {@code null} if empty ({@link #isEmpty()} returns {@code true}).
   */
  @Nullable
  public Menu getMenuOrNull() {
    if (isEmpty()) {
      menu.dispose();
      if (parentItem != null)
        parentItem.dispose();
      return null;
    }

    return menu;
  }

  /** Prepares created menu for usage: removes empty nested submenus and assigns mnemonics. */
  private void finishMenu() {
    for (Object item : items) {
      MenuBuilder nested = (MenuBuilder) item;
      // A nested menu that its caller already disposed as empty (getMenuOrNull) is skipped.
      if (nested.menu.isDisposed())
        continue;
      // An empty nested menu loses its cascade item instead of being finished.
      if (nested.menu.getItemCount() == 0)
        nested.parentItem.dispose();
      else
        nested.finishMenu();
    }

    // Set up mnemonics
    updater.assign();
  }

  /**
   * Creates new menu item for the item given.
   *
   * 为给定的项创建新的菜单项。
   *
   * @param action action item
   * @param dflt default item flag. {@code true} 默认值,  {@code false} 非默认值。
   */
  private void appendItem(Action action, boolean dflt) {
    // 隐藏禁用项时，跳过禁用的项
    if (hideDisabled && !action.isEnabled())
      return;

    // Add pending separator
    flushSeparator();

    MenuItem item = createMenuItem(action);
    updater.addMenuItem(item);

    if (dflt) {
      // A menu can hold only one default item; callers must not ask for a second.
      assertTrue(menu.getDefaultItem() == null, "only one default menu item allowed");
      menu.setDefaultItem(item);
    }
  }

  /** Creates new {@link MenuItem menu item} in the menu. */
  private MenuItem createMenuItem(Action action) {
    return topLevel ? ButtonFactory.createTopLevelMenuItem(action, menu) : ButtonFactory.createMenuItem(action, menu);
  }

  /**
   * 创建分割线。
   *
   * {@code separatorPending-true}
   */
  private void flushSeparator() {
    if (!separatorPending)
      return;

    // The separator is created lazily so a menu never ends with a separator that nothing follows.
    new MenuItem(menu, SWT.SEPARATOR);
    separatorPending = false;
  }

  /** Returns top-most parent menu for given one. */
  private static Menu getRootMenu(Menu menu) {
    // Climbs parent menus until it reaches one without a parent.
    for (;;) {
      Menu parent = menu.getParentMenu();
      if (parent == null)
        return menu;
      menu = parent;
    }
  }
}

/*
 * Builds an SWT menu on demand. The Menu comes from the supplied factory only when the first item,
 * header or submenu is added, or when getMenu is called, so a menu that receives nothing is never
 * created. Separators are only requested, and each is written just before the next entry, which
 * keeps one from appearing first or last. Submenus are themselves LazyMenus whose factory adds the
 * cascade item to this menu. Mnemonics are collected per menu and assigned on dispose.
 */
package norterex;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;

public final class LazyMenu {

    private static final Logger2 structureLog = Log.getLogger("q.menuStructure");

    private Menu menu;
    private boolean separatorPending;

    private final MnemonicAssigner scope;
    private final Supplier menuFactory;

    @NotNull
    public static Menu createSubmenu(String title, Menu parent, MnemonicAssigner mnemonicAssigner) {
        // The cascade item carries the translated title, is attached to the new menu and is
        // registered with the caller's mnemonic assigner, not with one belonging to the submenu.
        Menu result = new Menu(parent);

        MenuItem item = new MenuItem(parent, SWT.CASCADE);
        item.setText(Localization.translateRequired(title, ComponentKind.menu, parent.getParent()));
        item.setMenu(result);

        mnemonicAssigner.addMenuItem(item);
        return result;
    }

    public LazyMenu(@NotNull Supplier menuFactory) {
        this.scope = MnemonicAssigner.create();
        this.menuFactory = menuFactory;
    }

    public void markSeparatorPending() {
        // A request made while the menu has no items yet is dropped, so no leading separator is
        // ever created.
        if (menu != null && menu.getItemCount() > 0) {
            separatorPending = true;
        }
    }

    public void addItem(Action action) {
        addItemInternal(action, false);
    }

    public void addDefaultItem(Action action) {
        addItemInternal(action, true);
    }

    public void addHeader(String title) {
        flushSeparator();
        MenuItem headerItem = new MenuItem(ensureMenu(), SWT.PUSH);
        headerItem.setEnabled(false);
        headerItem.setText(Localization.translateRequired(title, ComponentKind.menuItem, menu.getParent()));
    }

    @NotNull
    public LazyMenu submenu(String submenuTitle) {
        // Nothing is created here. The parent's pending separator and the cascade item appear only
        // when the child first needs its Menu, so an empty submenu leaves no trace in this menu.
        return new LazyMenu(() -> {
            flushSeparator();
            return createSubmenu(submenuTitle, ensureMenu(), scope);
        });
    }

    public Menu getMenu() {
        flushSeparator();
        return ensureMenu();
    }

    public void dispose() {
        // Runs mnemonic assignment for the items collected in this menu's scope; the SWT menu
        // itself is left in place.
        scope.assign();
    }

    private void addItemInternal(Action action, boolean isDefault) {
        flushSeparator();

        Menu menu = ensureMenu();
        MenuItem menuItem = ButtonFactory.createMenuItem(action, menu);
        structureLog.debug(() -> "Created menu item '" + menuItem + "'");
        scope.addMenuItem(menuItem);

        if (isDefault) {
            menu.setDefaultItem(menuItem);
        }
    }

    @NotNull
    private Menu ensureMenu() {
        if (menu == null) {
            menu = (Menu) menuFactory.get();
            structureLog.debug(() -> "Created menu '" + menu + "'");
        }
        return menu;
    }

    private void flushSeparator() {
        if (!separatorPending) {
            return;
        }

        Menu menu = ensureMenu();
        new MenuItem(menu, SWT.SEPARATOR);
        separatorPending = false;
    }
}

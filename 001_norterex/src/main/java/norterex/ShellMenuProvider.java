/*
 * Lazily supplies the shell's menu bar. On the first call it either reuses an existing bar after
 * disposing all of its items, so a repeated population replaces the entries instead of appending
 * to them, or creates and installs a new bar menu. Later calls return the same menu.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

class ShellMenuProvider implements MenuProvider {

    final Shell shell;

    private Menu menu;

    ShellMenuProvider(MenuBarModel menuBuilder2, Shell shell) {
        this.shell = shell;
    }

    @NotNull
    public Menu getMenu() {
        if (menu == null) {
            menu = shell.getMenuBar();
            if (menu != null) {
                MenuItem[] items = menu.getItems();
                for (MenuItem item: items) {
                    item.dispose();
                }
            } else {
                menu = new Menu(shell, SWT.BAR);
                shell.setMenuBar(menu);
            }
        }
        return menu;
    }
}

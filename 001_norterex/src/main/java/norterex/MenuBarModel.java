/*
 * Keeps the top-level menus of a menu bar in two lists. Registered menus are turned into SWT
 * submenus by populate. Menus made by newHamburgerItem or newSquareItem are walked only by
 * visitAll and by bindKeys, which attaches their keyboard shortcuts to a shell. attachToShell
 * fills the shell's menu bar and then binds keys, while attachToMenu fills an existing menu and
 * binds no keys. prune inlines submenus and drops registered menus that are left empty.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MenuBarModel {

    private final List registeredItems = new ArrayList(); // MenuModel
    private final List createdItems = new ArrayList(); // MenuModel

    public void visitItems(@NotNull MenuVisitor visitor) {
        for (MenuModel menu: (List<MenuModel>)registeredItems) {
            visitor.visitMenu(menu);
        }
    }

    public void visitAll(@NotNull MenuVisitor visitor) {
        visitItems(visitor);
        for (MenuModel menu: (List<MenuModel>)createdItems) {
            visitor.visitMenu(menu);
        }
    }

    public void register(@NotNull MenuModel menu) {
        registeredItems.add(menu);
    }

    @NotNull
    public MenuModel newHamburgerItem(@NotNull String title) {
        // A fixed symbol is appended to the title, and the menu is kept with the created items,
        // not the registered ones.
        MenuModel result = new MenuModel(title + " \u2630");
        createdItems.add(result);
        return result;
    }

    @NotNull
    public MenuModel newSquareItem(@NotNull String title) {
        MenuModel result = new MenuModel(title + " \u25a4");
        createdItems.add(result);
        return result;
    }

    public void attachToShell(
        @NotNull ActionRegistry actionRegistry,
        @Nullable ActionHandler actionHandler,
        @NotNull Shell shell)
    {
        MenuProvider menuProvider = new ShellMenuProvider(this, shell);
        populate(actionRegistry, actionHandler, menuProvider);
        bindKeys(actionRegistry, shell);
    }

    public void attachToMenu(
        @NotNull ActionRegistry actionRegistry,
        @Nullable ActionHandler actionHandler,
        @NotNull Menu parent)
    {
        MenuProvider menuProvider = () -> parent;
        populate(actionRegistry, actionHandler, menuProvider);
    }

    public void prune() {
        Iterator i = registeredItems.iterator();
        while (i.hasNext()) {
            MenuModel menu = (MenuModel)i.next();
            // Inlining comes first so that the emptiness check sees the menu after its submenus
            // have been merged in.
            menu.inlineSubmenus();
            if (menu.getItemCount() == 0) {
                i.remove();
            }
        }
    }

    private void bindKeys(@NotNull ActionRegistry actionRegistry, @NotNull Shell shell) {
        MenuVisitor visitor = new ShellActionVisitor(this, actionRegistry, shell);
        for (MenuModel menu: (List<MenuModel>)createdItems) {
            menu.accept(visitor);
        }
    }

    private void populate(
        @NotNull ActionRegistry actionRegistry,
        @Nullable ActionHandler actionHandler,
        MenuProvider menuProvider)
    {
        // One assigner is shared by all top-level menus, so mnemonics are assigned across their
        // titles together; assign runs only after every menu has been visited.
        MnemonicAssigner mnemonicAssigner = MnemonicAssigner.create();
        for (final MenuModel menu: (List<MenuModel>)registeredItems) {
            // The supplier defers both asking the provider for the bar and creating the top-level
            // submenu until the visitor requests the menu.
            Supplier supplier = () -> LazyMenu.createSubmenu(menu.getTitle(), menuProvider.getMenu(), mnemonicAssigner);
            MenuActionVisitor visitor = new MenuActionVisitor(actionRegistry, actionHandler, new ActionInvoker(), supplier);
            visitor.visitMenuContents(menu);
        }
        mnemonicAssigner.assign();
    }
}

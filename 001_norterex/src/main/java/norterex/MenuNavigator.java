/*
 * Adds actions looked up in an ActionRegistry to a LazyMenu whose root menu is supplied through a
 * lambda. Selecting appends an action and deselecting appends it as the default item. Clearing the
 * selection only asks for a separator before the next item. subtree returns a navigator on a
 * submenu that shares the same registry.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MenuNavigator {
    private final LazyMenu menuRoot;
    private final ActionRegistry source;

    public MenuNavigator(@NotNull Menu root, @NotNull ActionRegistry source) {
        this(new LazyMenu(() -> root), source);
    }

    private MenuNavigator(@NotNull LazyMenu menuRoot, @NotNull ActionRegistry source) {
        this.menuRoot = menuRoot;
        this.source = source;
    }

    /**
     * Only an action that is found for the event and is enabled gets added; otherwise the menu is
     * untouched and false is returned.
     */
    public boolean trySelect(@NotNull ActionEvent event) {
        Action item=findItem(event);
        if (item!=null && item.isEnabled()) {
            menuRoot.addItem(item);
            return true;
        }
        return false;
    }

    @Nullable public Action findItem(@NotNull ActionEvent event) {
        return source.findAction(event);
    }

    public void clearSelection() {
        menuRoot.markSeparatorPending();
    }

    public void select(@Nullable Action item) {
        if (item==null) {
            return;
        }
        menuRoot.addItem(item);
    }

    public void deselect(@Nullable Action item) {
        if (item==null) {
            return;
        }
        menuRoot.addDefaultItem(item);
    }

    public @NotNull MenuNavigator subtree(String path) {
        LazyMenu subtree = menuRoot.submenu(path);
        return new MenuNavigator(subtree, source);
    }

    @NotNull public LazyMenu getMenuRoot() {
        return menuRoot;
    }
}

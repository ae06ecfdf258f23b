package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds actions found in the registry to a MenuBuilder, keeping the same registry for submenus.
 */
public final class TreeNavigator {
    private final MenuBuilder tree;
    private final ActionRegistry source;

    public TreeNavigator(@NotNull MenuBuilder tree, @NotNull ActionRegistry source) {
        this.tree=tree;
        this.source=source;
    }

    public boolean trySelect(@NotNull ActionEvent event) {
        Action item=findItem(event);
        // Disabled, unknown or unavailable actions are skipped and reported as false: a context menu offers an action
        // only where it is available (a stash item on a stash, a remote item on a remote).
        if (item!=null && item.isEnabled() && item.isAvailable()) {
            tree.add(item);
            return true;
        }
        return false;
    }

    @Nullable public Action findItem(@NotNull ActionEvent event) {
        return source.findAction(event);
    }

    public void clearSelection() {
        // Only marks that a separator is needed; nothing is removed.
        tree.markSeparatorNeeded();
    }

    public void select(@Nullable Action item) {
        if (item==null) {
            return;
        }
        tree.add(item);
    }

    /**
     * Adds the registered action for the event, if it is enabled; see trySelect.
     */
    public boolean select(@NotNull ActionEvent event) {
        return trySelect(event);
    }

    public void deselect(@Nullable Action item) {
        if (item==null) {
            return;
        }
        tree.addDefault(item);
    }

    public MenuBuilder getTree() {
        return tree;
    }

    /**
     * The returned navigator writes into the new submenu; pass it to addSubtree to close it.
     */
    public TreeNavigator subtree(String path) {
        MenuBuilder subtree=tree.addTranslatedSubmenu(path);
        return new TreeNavigator(subtree, source);
    }

    public void addSubtree(TreeNavigator tree) {
        this.tree.endSubmenu(tree.tree);
    }
}

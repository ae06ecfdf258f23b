/*
 * Scans one menu level without entering submenus and collects three kinds of entry: separators
 * with no item since the start or the previous separator, a separator left trailing at the end,
 * and submenus with no items; removeCollected then deletes these from root. addPending is true
 * while no item has been seen since the last separator, and lastEntry holds the latest separator
 * until an item follows it.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class MenuItemRemover extends MenuVisitor
{
    private final List removals = new ArrayList();
    private boolean addPending = true;
    private MenuEntry lastEntry;
    final MenuModel root;

    MenuItemRemover(MenuModel menu2)
    {
        root = menu2;
    }

    @Override
    public void visitAction(@NotNull ActionEvent action)
    {
        addPending = false;
        lastEntry = null;
    }

    /**
     * Example: [sep, A, sep, sep, B, sep] collects entries 1 and 4 here and the last one in
     * removeCollected, leaving [A, sep, B].
     */
    @Override
    public void visitSeparator()
    {
        MenuEntry entry = currentEntry();
        if (addPending)
        {
            removals.add(entry);
        }
        else
        {
            lastEntry = entry;
        }
        addPending = true;
    }

    @Override
    public void visitMenu(@NotNull MenuModel submenu)
    {
        if (submenu.getItemCount() > 0)
        {
            addPending = false;
            lastEntry = null;
        }
        else
        {
            for (MenuEntry entry : (List<MenuEntry>) root.items)
            {
                if ((entry instanceof SubmenuEntry) && (((SubmenuEntry)entry).getMenu() == submenu))
                {
                    removals.add(entry);
                }
            }
        }
    }

    @Override
    public void visitId(@NotNull String id)
    {
        addPending = false;
        lastEntry = null;
    }

    protected void removeCollected()
    {
        root.items.removeAll(removals);
        if (lastEntry != null)
        {
            root.items.remove(lastEntry);
        }
    }
}

package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a nested Menu2. Visitors receive the menu, and MenuItemRemover uses getMenu to find the
 * entry by identity.
 */
final class SubmenuEntry implements MenuEntry
{
    private final Menu2 menu;

    public SubmenuEntry(Menu2 sub)
    {
        menu = sub;
    }

    @Override
    public void accept(@NotNull MenuVisitor visitor)
    {
        visitor.visitMenu(menu);
    }

    @Override
    public String toString()
    {
        return "menu " + menu.getTitle();
    }

    public Menu2 getMenu()
    {
        return menu;
    }
}

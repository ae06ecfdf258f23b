package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Wraps a nested MenuModel. Visitors receive the menu, and MenuItemRemover uses getMenu to find the
 * entry by identity.
 */
final class SubmenuEntry implements MenuEntry
{
    private final MenuModel menu;

    public SubmenuEntry(MenuModel sub)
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

    public MenuModel getMenu()
    {
        return menu;
    }
}

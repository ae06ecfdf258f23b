package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Walks one menu level and runs the cleanup on every direct submenu.
 */
class MenuExpander extends MenuVisitor
{
    MenuExpander(Menu2 menu2)
    {
    }

    @Override
    public void visitMenu(@NotNull Menu2 menu)
    {
        menu.inlineSubmenus();
    }
}

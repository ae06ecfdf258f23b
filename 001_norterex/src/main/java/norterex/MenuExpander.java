/*
 * Calls inlineSubmenus on each direct submenu, so nested levels are cleaned before their parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MenuExpander extends MenuVisitor
{
    MenuExpander(MenuModel menu2)
    {
    }

    @Override
    public void visitMenu(@NotNull MenuModel menu)
    {
        menu.inlineSubmenus();
    }
}

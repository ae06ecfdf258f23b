/*
 * visitMenu descends into each submenu with this same visitor, covering the whole tree.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class SubmenuVisitor extends MenuVisitor
{
    protected SubmenuVisitor()
    {
    }

    @Override
    protected void visitMenu(@NotNull MenuModel menu)
    {
        menu.accept(this);
    }
}

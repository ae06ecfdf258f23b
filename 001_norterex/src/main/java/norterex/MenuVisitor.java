/*
 * Base for walking MenuModel entries: every visit method defaults to a no-op, and dispatch records
 * the entry being visited for the length of its accept call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class MenuVisitor
{
    private MenuEntry entry;

    protected MenuVisitor()
    {
    }

    /**
     * This is only valid inside dispatch; outside it the field is null and the check fails.
     */
    @NotNull
    MenuEntry currentEntry()
    {
        return Assertions.requireNotNull(entry);
    }

    protected void visitSeparator()
    {
    }

    protected void visitMenu(@NotNull MenuModel submenu)
    {
    }

    protected void visitAction(@NotNull ActionEvent action)
    {
    }

    protected void visitId(@NotNull String id)
    {
    }

    void dispatch(@NotNull MenuEntry menuEntry)
    {
        entry = menuEntry;
        try
        {
            menuEntry.accept(this);
        }
        finally
        {
            entry = null;
        }
    }
}

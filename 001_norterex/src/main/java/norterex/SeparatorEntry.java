/*
 * Separator entry with no state; it does not override equals, so removing it from a list removes
 * exactly this instance.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SeparatorEntry implements MenuEntry
{
    public SeparatorEntry()
    {
    }

    @Override
    public void accept(@NotNull MenuVisitor visitor)
    {
        visitor.visitSeparator();
    }

    @Override
    public String toString()
    {
        return "separator";
    }

}

/*
 * Menu entry that calls no visitor method and prints as "placeholder".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class PlaceholderEntry implements MenuEntry
{
    @Override
    public void accept(@NotNull MenuVisitor visitor)
    {
    }

    @Override
    public String toString()
    {
        return "placeholder";
    }
}

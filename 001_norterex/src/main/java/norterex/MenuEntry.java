package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One element of a MenuModel. It dispatches to the matching MenuVisitor method.
 */
interface MenuEntry
{
    /**
     * Shared entry that does nothing when visited.
     */
    MenuEntry PLACEHOLDER = new PlaceholderEntry();

    void accept(@NotNull MenuVisitor visitor);
}
